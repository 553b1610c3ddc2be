/*
 * Shows a message centered on screen; the resource-id overloads resolve the text first, the
 * two-argument overloads use Toast.LENGTH_SHORT, and all of them end in the String-and-duration
 * method.
 */
package com.fennovel.app.common;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toast的工具类
 */
public class ToastUtil {

    public static void showToast(Context context, String text, int duration) {
        // When Functions.isMainThread() returns false the call does nothing, with no error and no
        // queuing.
        if (Functions.isMainThread()) {
            Toast toast = Toast.makeText(context, text, duration);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    public static void showToast(Context context, int resId, int duration) {
        String text = context.getString(resId);
        showToast(context, text, duration);
    }

    public static void showToast(Context context, String text) {
        showToast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, int resId) {
        showToast(context, resId, Toast.LENGTH_SHORT);
    }
}
