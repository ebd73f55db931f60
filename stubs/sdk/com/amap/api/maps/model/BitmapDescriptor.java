/*
 * Stand-in for the AMap (Gaode) map SDK's BitmapDescriptor (com.amap.api.maps.model), which is not
 * served. It is not the vendor's code.
 */
package com.amap.api.maps.model;

/**
 * A marker icon, named by its drawable resource.
 */
public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
