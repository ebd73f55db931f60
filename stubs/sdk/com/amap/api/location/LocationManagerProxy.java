/*
 * Stand-in for the AMap (Gaode) location SDK's LocationManagerProxy (com.amap.api.location), which
 * is not served. It is not the vendor's code: fixes come from Android's own LocationManager (so a
 * Robolectric test sets them through ShadowLocationManager), and addresses from
 * android.location.Geocoder when present.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One location manager per application. Requests are keyed by their AMapLocationListener; a new request
 * with the same listener replaces the old one. Callbacks arrive on the main thread.
 */
public class LocationManagerProxy {
    /** AMap's name for its network (cell and Wi-Fi) positioning. */
    private static final String AMAP_NETWORK = "lbs";

    private static LocationManagerProxy instance;

    private final Context context;
    private final LocationManager locationManager;
    private final Geocoder geocoder;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<AMapLocationListener, Request> requests =
            new HashMap<AMapLocationListener, Request>();

    private LocationManagerProxy(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        geocoder = new Geocoder(context);
    }

    /**
     * Returns the manager shared by the application of context.
     */
    public static synchronized LocationManagerProxy getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext()
                : context;
        // A new application (as each Robolectric test has) gets a new manager.
        if (instance == null || instance.context != app) {
            instance = new LocationManagerProxy(app);
        }
        return instance;
    }

    /**
     * Stand-in only, for tests: the Geocoder that addresses come from, so that a test can give it
     * addresses (for example through Robolectric's ShadowGeocoder.setFromLocation).
     */
    public Geocoder getGeocoder() {
        return geocoder;
    }

    /**
     * Starts locating for listener.
     *
     * @param provider    "lbs" for network positioning, or an Android provider name such as "gps"
     * @param minTime     update interval in ms; -1 asks for a single fix
     * @param minDistance least move in metres between updates
     */
    public void requestLocationData(String provider, long minTime, float minDistance,
            AMapLocationListener listener) {
        removeUpdates(listener);
        Request request = new Request(listener, minTime < 0);
        requests.put(listener, request);

        List<String> providers = providersFor(provider);
        // The newest known fix is handed on at once, as the SDK answers from its cache.
        Location last = null;
        for (String p : providers) {
            Location l = locationManager.getLastKnownLocation(p);
            if (l != null && (last == null || l.getTime() > last.getTime())) {
                last = l;
            }
        }
        if (last != null) {
            final Location fix = last;
            final Request r = request;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    r.deliver(fix);
                }
            });
            if (request.once) {
                return;
            }
        }
        for (String p : providers) {
            locationManager.requestLocationUpdates(p, Math.max(0, minTime), minDistance, request,
                    Looper.getMainLooper());
        }
    }

    /**
     * The requested provider first, then the other of GPS and network, of those the device has.
     */
    private List<String> providersFor(String provider) {
        String first = AMAP_NETWORK.equals(provider) ? LocationManager.NETWORK_PROVIDER : provider;
        String second = LocationManager.GPS_PROVIDER.equals(first) ? LocationManager.NETWORK_PROVIDER
                : LocationManager.GPS_PROVIDER;
        List<String> all = locationManager.getAllProviders();
        List<String> result = new ArrayList<String>();
        if (all.contains(first)) {
            result.add(first);
        }
        if (!second.equals(first) && all.contains(second)) {
            result.add(second);
        }
        return result;
    }

    public void removeUpdates(AMapLocationListener listener) {
        Request request = requests.remove(listener);
        if (request != null) {
            request.cancel();
        }
    }

    /**
     * Stops every request.
     */
    public void destroy() {
        for (Request request : new ArrayList<Request>(requests.values())) {
            request.cancel();
        }
        requests.clear();
    }

    /**
     * Reverse-geocodes a fix. Without a Geocoder, or when it finds nothing, the address stays
     * empty.
     */
    private AMapLocation toAMapLocation(Location location) {
        Address address = null;
        if (Geocoder.isPresent()) {
            try {
                List<Address> found = geocoder.getFromLocation(location.getLatitude(),
                        location.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    address = found.get(0);
                }
            } catch (IOException e) {
                // No address service reachable: the fix goes out without an address.
            }
        }
        return new AMapLocation(location, address);
    }

    /**
     * One listener's request: the Android listener registered for it.
     */
    private class Request implements LocationListener {
        private final AMapLocationListener target;
        private final boolean once;
        private boolean active = true;

        Request(AMapLocationListener target, boolean once) {
            this.target = target;
            this.once = once;
        }

        void deliver(Location location) {
            if (!active) {
                return;
            }
            if (once) {
                removeUpdates(target);
            }
            target.onLocationChanged(toAMapLocation(location));
        }

        void cancel() {
            active = false;
            locationManager.removeUpdates(this);
        }

        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            if (active) {
                target.onStatusChanged(provider, status, extras);
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
            if (active) {
                target.onProviderEnabled(provider);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            if (active) {
                target.onProviderDisabled(provider);
            }
        }
    }
}
