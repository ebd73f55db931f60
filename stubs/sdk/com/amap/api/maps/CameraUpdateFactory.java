/*
 * Stand-in for the AMap (Gaode) map SDK's CameraUpdateFactory (com.amap.api.maps), which is not
 * served. It is not the vendor's code.
 */
package com.amap.api.maps;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /**
     * Keeps the centre and sets the zoom level.
     */
    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(null, zoom);
    }
}
