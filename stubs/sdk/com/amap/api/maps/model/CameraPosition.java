/*
 * Stand-in for the AMap (Gaode) map SDK's CameraPosition (com.amap.api.maps.model), which is not
 * served. It is not the vendor's code.
 */
package com.amap.api.maps.model;

/**
 * Where the map looks: its centre (null until one is set) and zoom level.
 */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
