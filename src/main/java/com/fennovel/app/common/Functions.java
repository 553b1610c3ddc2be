package com.fennovel.app.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.httpcrypt.utils.HttpCrypto;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;
import java.util.Map;

/**
 * Small static helpers shared by the screens.
 */
public class Functions {

    /** Network states returned by getNetworkState. */
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_MOBILE = 2;

    /** userType of the trial ("experience") account, which may only look. */
    public static final String TASTE_USER_TYPE = "4";

    /** Sign of a request's parameters, the same as the request chain computes. */
    public static String generateSign(Context ctx, Map<String, String> map) {
        return HttpCrypto.getInstance(ctx).signTopRequest2(map);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // The + 0.5f rounds to the nearest pixel: 10 dp at density 1.5 gives 15, and 3 dp gives
        // 4.5 + 0.5, which truncates to 5.
        return (int) (dpValue * scale + 0.5f);
    }

    /** 0 = no network, 1 = wifi, 2 = mobile or other. */
    public static int getNetworkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return NETWORK_NONE;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        // Every connected type that is not wifi, such as ethernet or bluetooth, is reported as
        // mobile.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
    }

    public static boolean isMainThread() {
        // A thread without a Looper gets null here, so it counts as not the main thread.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** True when a market app can show the rating page of the package. */
    public static boolean isRateApp(String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        PackageManager pm = MainApplication.getInstance().getPackageManager();
        // This only checks whether some installed app can open the market link; nothing is
        // started.
        return !pm.queryIntentActivities(intent, 0).isEmpty();
    }

    /** The trial ("experience") account: looking only, no adding, switching or commands. */
    public static boolean isTasteAccount(Context context) {
        return TASTE_USER_TYPE.equals(SharedPre.getInstance(context).getUserType());
    }

    /**
     * Idle duration in milliseconds as text, e.g. "90000000" gives "1" + day; under a minute gives
     * "". A value that is not a number is shown as it is.
     */
    public static String getIdelTiem(String idelTiem) {
        // The text "null" is treated like a missing value.
        if (idelTiem == null || idelTiem.isEmpty() || idelTiem.equals("null")) {
            return "";
        }
        long time;
        try {
            // The value is trimmed first, so " 120000 " parses as 2 minutes.
            time = Long.parseLong(idelTiem.trim());
        } catch (NumberFormatException e) {
            return idelTiem;
        }
        long minute = 60 * 1000L;
        long hour = 60 * minute;
        long day = 24 * hour;
        LanguageUtil lu = LanguageUtil.getInstance();
        // Only the largest unit is shown, and the division truncates: 90000000 ms is 25 h, giving
        // 1 day; 3599999 ms gives 59 minutes. Negative values give "".
        if (time >= day) {
            return (time / day) + lu.getString("command_day");
        } else if (time >= hour) {
            return (time / hour) + lu.getString("command_hour");
        } else if (time >= minute) {
            return (time / minute) + lu.getString("command_minute");
        }
        return "";
    }

    /** Language code sent to the server, from the app's locale ("zh", "en", ...). */
    public static String language(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        String lang = locale == null ? "" : locale.getLanguage();
        // A locale without a language falls back to "zh".
        return TextUtils.isEmpty(lang) ? "zh" : lang;
    }

    public static boolean isEngLanguageLocation(Context context) {
        // Any English region, such as en_US or en_GB, counts as English.
        return "en".equalsIgnoreCase(language(context));
    }

    public static void closeIMM(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // A view that is not attached has no window token, and then the keyboard stays open.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** True when any of the strings is null or empty. */
    public static boolean isEmptys(String... strings) {
        // A null array counts as empty. Calling with no arguments gives false.
        if (strings == null) {
            return true;
        }
        for (String s : strings) {
            if (TextUtils.isEmpty(s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Path of a PNG file of the app icon under that name in the cache dir (written on first use),
     * for share SDKs that take an image path; null when it cannot be written.
     */
    public static String getIconPath(Context context, String fileName) {
        File file = new File(context.getCacheDir(), fileName);
        // A zero-length file, for example left by an earlier failed write, is written again.
        if (file.exists() && file.length() > 0) {
            return file.getAbsolutePath();
        }
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        if (bitmap == null) {
            return null;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static boolean isEquals(String a, String b) {
        // Null-safe: two nulls are equal.
        return a == null ? b == null : a.equals(b);
    }
}
