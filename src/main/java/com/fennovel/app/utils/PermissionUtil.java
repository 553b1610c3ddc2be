package com.fennovel.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions and the location switch.
 */
public class PermissionUtil {

    /** Request code of requestPermission(Activity, String[]); SplashActivity answers it. */
    public static final int REQUEST_PERMISSION = 91;
    /** Request code of the location settings screen opened by goGpsActivity. */
    public static final int REQUEST_GPS = 93;

    /**
     * True when every permission is granted already; otherwise asks for the missing ones with
     * request code 91 and returns false.
     */
    public static boolean requestPermission(Activity activity, String[] permissions) {
        return requestPermission(activity, REQUEST_PERMISSION, permissions);
    }

    /** As above, with the caller's request code. */
    public static boolean requestPermission(Activity activity, int requestCode, String[] permissions) {
        List<String> missing = new ArrayList<String>();
        // permissions must not be null.
        for (String permission : permissions) {
            // A permission skipped here counts as granted.
            if (!isRuntimeGrantable(permission)) {
                continue;
            }
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // Also true for an empty array, without any prompt.
        if (missing.isEmpty()) {
            return true;
        }
        // Only the missing permissions are asked for, so the result callback lists just those.
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), requestCode);
        return false;
    }

    /**
     * From Android 11 on, shared-storage write access is no longer granted at run time; the app
     * writes only to its own external files dir, which needs no permission there.
     */
    private static boolean isRuntimeGrantable(String permission) {
        if (Build.VERSION.SDK_INT >= 30
                && ("android.permission.WRITE_EXTERNAL_STORAGE".equals(permission)
                || "android.permission.READ_EXTERNAL_STORAGE".equals(permission))) {
            return false;
        }
        return true;
    }

    /** Opens the app's page in the system settings, where permissions can be switched on. */
    public static void goSetting(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /** True when GPS or network location is switched on. */
    public static boolean isGpsOpen(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // No location service counts as switched off.
        if (lm == null) {
            return false;
        }
        // Either provider is enough.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /** Opens the location settings for a result (request code 93) to the fragment. */
    public static void goGpsActivity(Fragment fragment) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // The answer arrives in the fragment's onActivityResult with request code 93.
        fragment.startActivityForResult(intent, REQUEST_GPS);
    }
}
