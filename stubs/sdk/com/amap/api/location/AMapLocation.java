/*
 * Stand-in for the AMap (Gaode) location SDK's AMapLocation (com.amap.api.location), which is not
 * served. It is not the vendor's code: the fix is a copy of an android.location.Location, and the
 * address fields come from android.location.Geocoder when one is present.
 */
package com.amap.api.location;

import android.location.Address;
import android.location.Location;

/**
 * A location fix with the administrative address it lies in. Address fields are empty strings
 * when no address is known.
 */
public class AMapLocation extends Location {
    private String province = "";
    private String city = "";
    private String district = "";

    /**
     * Copies the fix and, when address is not null, its province, city and district.
     */
    public AMapLocation(Location location, Address address) {
        super(location);
        if (address != null) {
            province = nonNull(address.getAdminArea());
            // Municipalities such as Beijing have no locality, only the admin area.
            city = nonNull(address.getLocality() != null ? address.getLocality()
                    : address.getSubAdminArea() != null ? address.getSubAdminArea()
                    : address.getAdminArea());
            district = nonNull(address.getSubLocality());
        }
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }
}
