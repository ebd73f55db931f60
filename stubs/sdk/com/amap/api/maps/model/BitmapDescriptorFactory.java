/*
 * Stand-in for the AMap (Gaode) map SDK's BitmapDescriptorFactory (com.amap.api.maps.model),
 * which is not served. It is not the vendor's code.
 */
package com.amap.api.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    /**
     * An icon from a drawable resource of the app.
     */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
