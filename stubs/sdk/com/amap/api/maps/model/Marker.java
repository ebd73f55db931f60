/*
 * Stand-in for the AMap (Gaode) map SDK's Marker (com.amap.api.maps.model), which is not served.
 * It is not the vendor's code.
 */
package com.amap.api.maps.model;

/**
 * A marker on a map, made by AMap from MarkerOptions. Markers compare by identity.
 */
public final class Marker {
    /**
     * What the marker's map does for it; implemented by AMap.
     */
    public interface Host {
        void showInfoWindow(Marker marker);

        void hideInfoWindow(Marker marker);

        boolean isInfoWindowShown(Marker marker);

        void click(Marker marker);
    }

    private final Host host;
    private final MarkerOptions options;

    public Marker(Host host, MarkerOptions options) {
        this.host = host;
        this.options = options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public BitmapDescriptor getIcon() {
        return options.getIcon();
    }

    public void showInfoWindow() {
        host.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        host.hideInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return host.isInfoWindowShown(this);
    }

    /**
     * Stand-in only, for tests: acts as a user's tap on this marker (see AMap.clickMarker).
     */
    public void performClick() {
        host.click(this);
    }
}
