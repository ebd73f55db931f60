/*
 * Stand-in for the AMap (Gaode) map SDK's AMap (com.amap.api.maps), which is not served. It is
 * not the vendor's code: it draws no map tiles, but keeps the camera, the markers and the
 * listeners, shows info windows inside its MapView, and lets a test tap a marker or the map.
 */
package com.amap.api.maps;

import android.location.Location;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The map controller of one MapView.
 */
public final class AMap {
    /** Locate once: the camera moves to the first fix only. */
    private static final int LOCATION_TYPE_LOCATE = 1;
    private static final float MIN_ZOOM = 3f;
    private static final float MAX_ZOOM = 20f;
    private static final int TILE_SIZE = 256;

    public interface OnMarkerClickListener {
        /**
         * @return true if the click was handled; false lets the map show the marker's info window
         */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface InfoWindowAdapter {
        /**
         * @return the whole window, or null for the default frame around getInfoContents
         */
        View getInfoWindow(Marker marker);

        /**
         * @return the contents of the default frame, or null for the marker's title
         */
        View getInfoContents(Marker marker);
    }

    private final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private final Marker.Host markerHost = new Marker.Host() {
        @Override
        public void showInfoWindow(Marker marker) {
            AMap.this.showInfoWindow(marker);
        }

        @Override
        public void hideInfoWindow(Marker marker) {
            if (infoWindowMarker == marker) {
                AMap.this.hideInfoWindow();
            }
        }

        @Override
        public boolean isInfoWindowShown(Marker marker) {
            return infoWindowMarker == marker;
        }

        @Override
        public void click(Marker marker) {
            clickMarker(marker);
        }
    };

    private CameraPosition camera = new CameraPosition(null, 10f);
    private LocationSource locationSource;
    private boolean locationSourceActive;
    private boolean myLocationEnabled;
    private int myLocationType = LOCATION_TYPE_LOCATE;
    private Location myLocation;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMapClickListener onMapClickListener;
    private Marker infoWindowMarker;

    private final LocationSource.OnLocationChangedListener myLocationListener =
            new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (!locationSourceActive || location == null) {
                        return;
                    }
                    boolean first = myLocation == null;
                    myLocation = location;
                    if (first || myLocationType != LOCATION_TYPE_LOCATE) {
                        camera = new CameraPosition(
                                new LatLng(location.getLatitude(), location.getLongitude()),
                                camera.zoom);
                    }
                }
            };

    AMap(MapView mapView) {
        this.mapView = mapView;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.applyTo(camera);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    void restoreCamera(CameraPosition position) {
        camera = position;
    }

    /**
     * Sets the source of the map's own position; it is activated while the location layer is on.
     */
    public void setLocationSource(LocationSource source) {
        deactivateLocationSource();
        locationSource = source;
        if (myLocationEnabled) {
            activateLocationSource();
        }
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        if (enabled) {
            activateLocationSource();
        } else {
            deactivateLocationSource();
        }
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /**
     * @param type 1 locate once, 2 follow the position, 3 follow and rotate with the heading
     */
    public void setMyLocationType(int type) {
        myLocationType = type;
    }

    /**
     * The last position the location source reported, or null.
     */
    public Location getMyLocation() {
        return myLocation;
    }

    private void activateLocationSource() {
        if (locationSource != null && !locationSourceActive) {
            locationSourceActive = true;
            locationSource.activate(myLocationListener);
        }
    }

    void deactivateLocationSource() {
        if (locationSource != null && locationSourceActive) {
            locationSourceActive = false;
            locationSource.deactivate();
        }
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markerHost, options);
        markers.add(marker);
        return marker;
    }

    /**
     * Adds a marker for each non-null options, in order.
     *
     * @param moveToCenter whether to move the camera so that the new markers are all in view
     * @return the markers made, in the order of their options
     */
    public ArrayList<Marker> addMarkers(ArrayList<MarkerOptions> options, boolean moveToCenter) {
        ArrayList<Marker> added = new ArrayList<Marker>();
        for (MarkerOptions o : options) {
            if (o != null) {
                added.add(addMarker(o));
            }
        }
        if (moveToCenter) {
            showAll(added);
        }
        return added;
    }

    /**
     * Centres the camera on the markers' bounds, zoomed so that they fit the view when it has a
     * size (Web Mercator, 256-pixel tiles).
     */
    private void showAll(List<Marker> shown) {
        double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
        int n = 0;
        for (Marker m : shown) {
            LatLng p = m.getPosition();
            if (p == null) {
                continue;
            }
            minLat = Math.min(minLat, p.latitude);
            maxLat = Math.max(maxLat, p.latitude);
            minLng = Math.min(minLng, p.longitude);
            maxLng = Math.max(maxLng, p.longitude);
            n++;
        }
        if (n == 0) {
            return;
        }
        float zoom = camera.zoom;
        int w = mapView.getWidth();
        int h = mapView.getHeight();
        if (n > 1 && w > 0 && h > 0) {
            double xSpan = (maxLng - minLng) / 360.0;
            double ySpan = Math.abs(mercatorY(maxLat) - mercatorY(minLat));
            double zx = xSpan > 0 ? log2(w / (TILE_SIZE * xSpan)) : MAX_ZOOM;
            double zy = ySpan > 0 ? log2(h / (TILE_SIZE * ySpan)) : MAX_ZOOM;
            zoom = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.min(zx, zy)));
        }
        camera = new CameraPosition(new LatLng((minLat + maxLat) / 2, (minLng + maxLng) / 2), zoom);
    }

    private static double mercatorY(double lat) {
        double rad = Math.toRadians(lat);
        return Math.log(Math.tan(Math.PI / 4 + rad / 2)) / (2 * Math.PI);
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }

    /**
     * Removes every marker and the open info window.
     */
    public void clear() {
        hideInfoWindow();
        markers.clear();
    }

    /**
     * Stand-in only, for tests: the markers on the map, in the order they were added.
     */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<Marker>(markers));
    }

    /**
     * Stand-in only, for tests: acts as a user's tap on marker. The marker click listener runs
     * first; unless it returns true, the marker's info window opens.
     */
    public void clickMarker(Marker marker) {
        if (!markers.contains(marker)) {
            return;
        }
        boolean handled = onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker);
        if (!handled) {
            showInfoWindow(marker);
        }
    }

    /**
     * Stand-in only, for tests: acts as a user's tap on the map away from any marker. The open
     * info window closes and the map click listener runs.
     */
    public void clickMap(LatLng point) {
        hideInfoWindow();
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(point);
        }
    }

    private void showInfoWindow(Marker marker) {
        View window = infoWindowAdapter != null ? infoWindowAdapter.getInfoWindow(marker) : null;
        boolean framed = false;
        if (window == null) {
            window = infoWindowAdapter != null ? infoWindowAdapter.getInfoContents(marker) : null;
            if (window == null) {
                String title = marker.getTitle();
                if (title == null || title.isEmpty()) {
                    // Without a title and without an adapter's view there is nothing to show.
                    return;
                }
                TextView text = new TextView(mapView.getContext());
                text.setText(title);
                window = text;
            }
            framed = true;
        }
        infoWindowMarker = marker;
        mapView.showInfoWindowView(window, framed);
    }

    private void hideInfoWindow() {
        if (infoWindowMarker != null) {
            infoWindowMarker = null;
            mapView.hideInfoWindowView();
        }
    }
}
