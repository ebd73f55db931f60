/*
 * Stand-in for the AMap (Gaode) map SDK's LocationSource (com.amap.api.maps), which is not served.
 * It is not the vendor's code.
 */
package com.amap.api.maps;

import android.location.Location;

/**
 * Supplies the map's own position. The map activates it when its location layer is enabled and
 * deactivates it when the layer is disabled or the map is destroyed.
 */
public interface LocationSource {

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }

    void activate(OnLocationChangedListener listener);

    void deactivate();
}
