// Stand-in for the AMap location SDK: hands requests on to Android's LocationManager and passes
// each fix the platform reports on to the listener as an AMapLocation.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationManagerProxy {
    private static final String TAG = "LocationManagerProxy";
    /** AMap's own positioning; here every platform provider (fixes come from those that are on). */
    private static final String AMAP_NETWORK = "lbs";

    private final LocationManager manager;
    private final Map<AMapLocationListener, LocationListener> relays = new HashMap<>();

    private LocationManagerProxy(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
        requestLocationUpdates(provider, minTime, minDistance, listener);
    }

    public synchronized void requestLocationUpdates(String provider, long minTime, float minDistance,
            final AMapLocationListener listener) {
        removeUpdates(listener);
        if (manager == null || listener == null) {
            return;
        }
        LocationListener relay = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(new AMapLocation(location));
            }

            @Override
            public void onStatusChanged(String name, int status, Bundle extras) {
                listener.onStatusChanged(name, status, extras);
            }

            @Override
            public void onProviderEnabled(String name) {
                listener.onProviderEnabled(name);
            }

            @Override
            public void onProviderDisabled(String name) {
                listener.onProviderDisabled(name);
            }
        };
        for (String name : providers(provider)) {
            try {
                manager.requestLocationUpdates(name, minTime, minDistance, relay, Looper.getMainLooper());
                relays.put(listener, relay);
            } catch (RuntimeException e) {
                // no permission, or no such provider on this device: no fixes from it
                Log.w(TAG, "no location updates from " + name + ": " + e);
            }
        }
    }

    public synchronized void removeUpdates(AMapLocationListener listener) {
        LocationListener relay = relays.remove(listener);
        if (relay != null) {
            // The same relay is registered with each provider, and the platform's removeUpdates
            // detaches a listener from all providers at once, so this one call stops every stream
            // the request started.
            manager.removeUpdates(relay);
        }
    }

    public synchronized void destory() {
        for (LocationListener relay : relays.values()) {
            manager.removeUpdates(relay);
        }
        relays.clear();
    }

    private List<String> providers(String provider) {
        if (!AMAP_NETWORK.equals(provider)) {
            return Collections.singletonList(provider);
        }
        // The passive provider is dropped from the platform's list because it only repeats fixes
        // that other providers make.
        List<String> names = new ArrayList<>(manager.getAllProviders());
        names.remove(LocationManager.PASSIVE_PROVIDER);
        return names;
    }
}
