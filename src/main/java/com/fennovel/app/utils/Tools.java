package com.fennovel.app.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * Device information.
 */
public class Tools {

    /** The platform's ANDROID_ID, "" when it has none. */
    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Mapping null to "" lets callers concatenate or compare the id without a null check.
        return id == null ? "" : id;
    }
}
