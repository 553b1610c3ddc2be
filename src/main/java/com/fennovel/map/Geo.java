/*
 * Turns a WGS-84 point into a single address string with the platform Geocoder, asking for at most
 * one result. Every failure path yields "". format prefers the ready address lines and otherwise
 * builds the text from fields, from country down to feature name. MAIN is a handler on the main
 * looper for posting results back.
 */
package com.fennovel.map;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

/** Reverse geocoding through the platform Geocoder. Blocking: call off the main thread. */
final class Geo {
    static final Handler MAIN = new Handler(Looper.getMainLooper());

    private Geo() {
    }

    /** @return the address of a GPS (WGS-84) point, "" when none is known. Never null. */
    static String reverse(Context context, double lat, double lng) {
        if (context == null)
            return "";
        try {
            // False when the device has no geocoding backend.
            if (!Geocoder.isPresent())
                return "";
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            // The synchronous form of the call; it blocks until the service answers.
            @SuppressWarnings("deprecation")
            List<Address> list = geocoder.getFromLocation(lat, lng, 1);
            // A null list or a null first entry counts as no result.
            if (list == null || list.isEmpty() || list.get(0) == null)
                return "";
            return format(list.get(0));
        } catch (Exception e) {
            // No service, no network or bad coordinates: the address stays unknown.
            return "";
        }
    }

    private static String format(Address a) {
        // getMaxAddressLineIndex is -1 when no lines are set, which leads to the field-by-field
        // fallback.
        if (a.getMaxAddressLineIndex() >= 0 && a.getAddressLine(0) != null) {
            StringBuilder sb = new StringBuilder();
            // Null and empty lines are skipped; the rest are joined with single spaces.
            for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
                String line = a.getAddressLine(i);
                if (line == null || line.isEmpty())
                    continue;
                if (sb.length() > 0)
                    sb.append(' ');
                sb.append(line);
            }
            return sb.toString();
        }
        StringBuilder sb = new StringBuilder();
        // Ordered from the largest region to the smallest.
        String[] parts = {a.getCountryName(), a.getAdminArea(), a.getLocality(), a.getSubLocality(),
                a.getThoroughfare(), a.getSubThoroughfare(), a.getFeatureName()};
        String last = null;
        for (String part : parts) {
            // last holds only the part added just before, so only neighbouring repeats drop out:
            // an admin area and a locality both "X" give "X" once.
            if (part == null || part.isEmpty() || part.equals(last))
                continue;
            if (sb.length() > 0)
                sb.append(' ');
            sb.append(part);
            last = part;
        }
        return sb.toString();
    }
}
