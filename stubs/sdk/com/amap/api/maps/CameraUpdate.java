/*
 * Stand-in for the AMap (Gaode) map SDK's CameraUpdate (com.amap.api.maps), which is not served.
 * It is not the vendor's code.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

/**
 * A camera move made by CameraUpdateFactory: a new centre, a new zoom, or both.
 */
public final class CameraUpdate {
    private final LatLng target;
    private final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    CameraPosition applyTo(CameraPosition from) {
        return new CameraPosition(target != null ? target : from.target,
                zoom != null ? zoom : from.zoom);
    }
}
