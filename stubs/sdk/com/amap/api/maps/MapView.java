/*
 * Stand-in for the AMap (Gaode) map SDK's MapView (com.amap.api.maps), which is not served. It is
 * not the vendor's code: a FrameLayout that draws no map, holds one AMap and shows its info
 * windows as child views.
 */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

/**
 * A map view. Its owner forwards onCreate, onResume, onPause, onSaveInstanceState and onDestroy
 * to it.
 */
public class MapView extends FrameLayout {
    private static final String KEY_LAT = "com.amap.api.maps.MapView.lat";
    private static final String KEY_LNG = "com.amap.api.maps.MapView.lng";
    private static final String KEY_ZOOM = "com.amap.api.maps.MapView.zoom";

    private final AMap map = new AMap(this);
    private View infoWindow;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Restores the camera saved by {@link #onSaveInstanceState(Bundle)}, if any.
     */
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_ZOOM)) {
            LatLng target = savedInstanceState.containsKey(KEY_LAT)
                    ? new LatLng(savedInstanceState.getDouble(KEY_LAT),
                            savedInstanceState.getDouble(KEY_LNG))
                    : null;
            map.restoreCamera(new CameraPosition(target, savedInstanceState.getFloat(KEY_ZOOM)));
        }
    }

    public AMap getMap() {
        return map;
    }

    /**
     * Nothing is loaded or drawn in the background, so there is nothing to resume.
     */
    public void onResume() {
    }

    /**
     * Nothing is loaded or drawn in the background, so there is nothing to pause.
     */
    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition camera = map.getCameraPosition();
        if (camera.target != null) {
            outState.putDouble(KEY_LAT, camera.target.latitude);
            outState.putDouble(KEY_LNG, camera.target.longitude);
        }
        outState.putFloat(KEY_ZOOM, camera.zoom);
    }

    /**
     * Stops the location source and removes the markers.
     */
    public void onDestroy() {
        map.deactivateLocationSource();
        map.clear();
    }

    /**
     * Shows view as the one info window, centred on the map; framed wraps it in the default
     * window frame.
     */
    void showInfoWindowView(View view, boolean framed) {
        hideInfoWindowView();
        View window = view;
        if (framed) {
            FrameLayout frame = new FrameLayout(getContext());
            int pad = (int) (8 * getResources().getDisplayMetrics().density);
            frame.setPadding(pad, pad, pad, pad);
            frame.setBackgroundColor(Color.WHITE);
            frame.addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT));
            window = frame;
        }
        infoWindow = window;
        addView(window, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
    }

    void hideInfoWindowView() {
        if (infoWindow != null) {
            removeView(infoWindow);
            infoWindow = null;
        }
    }
}
