/*
 * Finds the device's position and turns it into region codes: requestLocation picks a provider,
 * uses its last known fix or waits for one new fix, and every fix goes through resolve to
 * CityResolver, whose answer or failure reaches the LocateListener. init must run first, since
 * requestLocation reads the context it stores.
 */
package com.obrabex.libs.carins.service.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * The device's position from Android's LocationManager (the network provider, else GPS): the last
 * known fix, or else one new fix; the server turns it into region codes (CityResolver).
 */
public class Locator {
    private static Locator instance;
    private Context context;

    public static synchronized Locator getInstance() {
        if (instance == null) {
            instance = new Locator();
        }
        return instance;
    }

    public void init(Context context) {
        // Only the application context is kept, so this process-wide object holds no activity.
        this.context = context.getApplicationContext();
    }

    public void requestLocation(LocateListener listener) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // When the network provider is off, GPS is chosen even if it is off too; the check below
        // then fails the request.
        String provider = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
        try {
            if (!manager.isProviderEnabled(provider)) {
                listener.onFailed();
                return;
            }
            // The last known fix is used with no check of its age.
            Location location = manager.getLastKnownLocation(provider);
            if (location != null) {
                resolve(location, listener);
            } else {
                // The fix is delivered on the main thread's looper, and FixListener passes it on
                // to resolve.
                manager.requestSingleUpdate(provider, new FixListener(listener), Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            // No location permission granted.
            listener.onFailed();
        }
    }

    void resolve(Location location, final LocateListener listener) {
        CityResolver.getInstance(context).resolve(location, new CityResolveListener() {
            @Override
            public void onResolved(LocationInfo locationInfo) {
                listener.onLocated(locationInfo);
            }

            @Override
            public void onFailed() {
                listener.onFailed();
            }
        });
    }

    private class FixListener implements LocationListener {
        private final LocateListener listener;

        FixListener(LocateListener listener) {
            this.listener = listener;
        }

        @Override
        public void onLocationChanged(Location location) {
            resolve(location, listener);
        }

        /**
         * Status and provider changes are ignored, so the listener hears back only when a fix
         * arrives.
         */
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
