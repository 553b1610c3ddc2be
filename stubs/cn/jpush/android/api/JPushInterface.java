// Stand-in for the JPush SDK's cn.jpush.android.api.JPushInterface (not served by any registry).
// Keeps the tags the app sets and hands results and messages to the
// app's JPushMessageReceiver as broadcasts with the SDK's actions and extras, sent to the app's own
// package. Nothing leaves the device.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {
    // Actions and extras of the broadcasts below (PushReceiver declares the actions in the manifest).
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    /** Operation results (tags). */
    public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";

    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_OPERATION = "cn.jpush.android.OPERATION";
    public static final String EXTRA_SEQUENCE = "cn.jpush.android.SEQUENCE";
    public static final String EXTRA_ERROR_CODE = "cn.jpush.android.ERROR_CODE";
    public static final String EXTRA_TAGS = "cn.jpush.android.TAGS";

    public static final String OPERATION_TAG = "tag";

    private static boolean sPushStopped;
    private static final Set<String> sTags = new LinkedHashSet<String>();

    public static void setDebugMode(boolean debug) {
    }

    /**
     * Does nothing here; the SDK starts its push service on init.
     */
    public static void init(Context context) {
    }

    /**
     * Always false here (no stopPush), unlike the SDK after stopPush.
     */
    public static boolean isPushStopped(Context context) {
        return sPushStopped;
    }

    public static void resumePush(Context context) {
        sPushStopped = false;
    }

    public static void clearAllNotifications(Context context) {
        // The stand-in shows no notifications of its own, so there is nothing to clear.
    }

    /** Replaces the device's tags and reports the result to the app's receiver. */
    public static void setTags(Context context, int sequence, Set<String> tags) {
        synchronized (sTags) {
            sTags.clear();
            if (tags != null) {
                sTags.addAll(tags);
            }
        }
        sendTagResult(context, sequence);
    }

    /** Removes every tag and reports the result to the app's receiver. */
    public static void cleanTags(Context context, int sequence) {
        synchronized (sTags) {
            sTags.clear();
        }
        sendTagResult(context, sequence);
    }

    /** The tags set last (a copy). */
    public static Set<String> getTags() {
        synchronized (sTags) {
            return Collections.unmodifiableSet(new LinkedHashSet<String>(sTags));
        }
    }

    /** Delivers a custom (pass-through) message the way the SDK hands one to the app's receiver. */
    public static void deliverCustomMessage(Context context, String title, String message, String extrasJson) {
        Intent intent = new Intent(ACTION_MESSAGE_RECEIVED);
        intent.putExtra(EXTRA_MESSAGE, message);
        intent.putExtra(EXTRA_EXTRA, extrasJson);
        intent.putExtra(EXTRA_TITLE, title);
        send(context, intent);
    }

    private static void sendTagResult(Context context, int sequence) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(ACTION_RECEIVE_MESSAGE);
        intent.putExtra(EXTRA_OPERATION, OPERATION_TAG);
        intent.putExtra(EXTRA_SEQUENCE, sequence);
        // Always 0 here; the SDK reports failures with a nonzero code.
        intent.putExtra(EXTRA_ERROR_CODE, 0);
        intent.putStringArrayListExtra(EXTRA_TAGS, new ArrayList<String>(getTags()));
        send(context, intent);
    }

    private static void send(Context context, Intent intent) {
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
