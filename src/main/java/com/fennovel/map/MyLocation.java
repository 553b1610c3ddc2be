package com.fennovel.map;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.fennovel.map.listener.OnLocationListener;

import java.util.List;

/**
 * One-shot position of the phone from the platform LocationManager: the newest last-known fix of
 * any provider, otherwise a single update from the best enabled provider. The result (map
 * coordinates, with its address or "") goes to {@link OnLocationListener#onLocationResult} on the
 * main thread. May be called from any thread; nothing is delivered when there is no fix or no
 * location permission.
 */
public class MyLocation {
    private final Context mContext;
    private final OnLocationListener mListener;

    public MyLocation(Context context, OnLocationListener listener) {
        // Holding the application context keeps the listener and worker thread from holding an
        // Activity; falls back to the given context when it has none.
        mContext = context == null ? null : context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        mListener = listener;
    }

    public void onLocation() {
        final LocationManager lm = locationManager(mContext);
        if (lm == null)
            return;
        // A last-known fix is answered at once, however old it is.
        Location last = lastKnown(lm);
        if (last != null) {
            deliver(last);
            return;
        }
        final String provider = bestEnabledProvider(lm);
        if (provider == null)
            return;
        try {
            // The main looper makes the callback run on the main thread; deliver then moves the
            // lookup to its own thread.
            lm.requestSingleUpdate(provider, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (location != null)
                        deliver(location);
                }

                @Override
                public void onStatusChanged(String p, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String p) {
                }

                @Override
                public void onProviderDisabled(String p) {
                }
            }, Looper.getMainLooper());
        } catch (RuntimeException e) {
            // SecurityException without permission, IllegalArgumentException for a missing provider.
        }
    }

    /** Converts the fix to map coordinates, looks up its address off the main thread, answers on it. */
    private void deliver(final Location location) {
        // Each fix gets its own thread, so the address lookup never runs on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final MyLatLng point = toMapPoint(location);
                final String address = Geo.reverse(mContext, location.getLatitude(), location.getLongitude());
                // The address is also set on the point, so listeners can read it either way.
                point.address = address;
                Geo.MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // With no listener the fix is dropped.
                        if (mListener != null)
                            mListener.onLocationResult(point, address);
                    }
                });
            }
        }, "MyLocation").start();
    }

    static MyLatLng toMapPoint(Location location) {
        // Device fixes are WGS-84; markers and camera use BD-09.
        double[] bd = CoordConverter.wgs84ToBd09(location.getLatitude(), location.getLongitude());
        return new MyLatLng(bd[0], bd[1]);
    }

    static LocationManager locationManager(Context context) {
        if (context == null)
            return null;
        try {
            // Any failure reads as no location service.
            return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** @return the newest last-known fix over all providers, or null. */
    static Location lastKnown(LocationManager lm) {
        Location best = null;
        List<String> providers;
        try {
            providers = lm.getAllProviders();
        } catch (RuntimeException e) {
            return null;
        }
        if (providers == null)
            return null;
        for (String provider : providers) {
            try {
                Location l = lm.getLastKnownLocation(provider);
                // Newest by fix time; on equal times the first provider found is kept.
                if (l != null && (best == null || l.getTime() > best.getTime()))
                    best = l;
            } catch (RuntimeException e) {
                // No permission for this provider.
            }
        }
        return best;
    }

    /** @return gps, network or passive, the first that is enabled; null if none. */
    static String bestEnabledProvider(LocationManager lm) {
        // GPS is tried first; passive is tried last.
        String[] order = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
                LocationManager.PASSIVE_PROVIDER};
        for (String p : order) {
            try {
                if (lm.isProviderEnabled(p))
                    return p;
            } catch (RuntimeException e) {
                // Unknown provider.
            }
        }
        return null;
    }
}
