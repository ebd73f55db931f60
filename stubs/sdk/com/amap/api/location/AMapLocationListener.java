/*
 * Stand-in for the AMap (Gaode) location SDK's AMapLocationListener (com.amap.api.location),
 * which is not served. It is not the vendor's code.
 */
package com.amap.api.location;

import android.location.LocationListener;

/**
 * Receives fixes from {@link LocationManagerProxy}. The plain Android callbacks come from
 * LocationListener; the AMap fix, with its address, arrives through
 * {@link #onLocationChanged(AMapLocation)}.
 */
public interface AMapLocationListener extends LocationListener {

    void onLocationChanged(AMapLocation location);
}
