// Stand-in for the JPush SDK's cn.jpush.android.api.JPushInterface (not served by any registry).
// Keeps what the app tells it (init state, debug flag, tags) and hands results and messages to the
// app's JPushMessageReceiver as broadcasts with the SDK's actions and extras, sent to the app's own
// package. Nothing leaves the device.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class JPushInterface {
    // Actions (a JPushMessageReceiver declares them in its manifest intent-filter).
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";
    /** Operation results (tags, alias), dismissed notifications and commands. */
    public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";

    // Extras.
    public static final String EXTRA_APP_KEY = "cn.jpush.android.APPKEY";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_CONTENT_TYPE = "cn.jpush.android.CONTENT_TYPE";
    public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";
    // Extras of ACTION_RECEIVE_MESSAGE.
    public static final String EXTRA_OPERATION = "cn.jpush.android.OPERATION";
    public static final String EXTRA_SEQUENCE = "cn.jpush.android.SEQUENCE";
    public static final String EXTRA_ERROR_CODE = "cn.jpush.android.ERROR_CODE";
    public static final String EXTRA_TAGS = "cn.jpush.android.TAGS";
    public static final String EXTRA_ALIAS = "cn.jpush.android.ALIAS";
    public static final String EXTRA_CMD = "cn.jpush.android.CMD";
    public static final String EXTRA_CMD_MSG = "cn.jpush.android.CMD_MSG";

    public static final String OPERATION_TAG = "tag";
    public static final String OPERATION_ALIAS = "alias";
    public static final String OPERATION_NOTIFICATION_DISMISS = "notification_dismiss";
    public static final String OPERATION_COMMAND = "command";

    private static boolean sDebugMode;
    private static boolean sInited;
    private static boolean sPushStopped;
    private static final Set<String> sTags = new LinkedHashSet<String>();

    public static void setDebugMode(boolean debug) {
        sDebugMode = debug;
    }

    public static boolean isDebugMode() {
        return sDebugMode;
    }

    public static void init(Context context) {
        sInited = true;
    }

    public static boolean isInited() {
        return sInited;
    }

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
    public static void deliverCustomMessage(Context context, String message, String extrasJson) {
        deliverCustomMessage(context, null, message, extrasJson);
    }

    /** Same as {@link #deliverCustomMessage(Context, String, String)}, with a title. */
    public static void deliverCustomMessage(Context context, String title, String message, String extrasJson) {
        Intent intent = new Intent(ACTION_MESSAGE_RECEIVED);
        intent.putExtra(EXTRA_MSG_ID, UUID.randomUUID().toString());
        intent.putExtra(EXTRA_MESSAGE, message);
        intent.putExtra(EXTRA_EXTRA, extrasJson);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_CONTENT_TYPE, "");
        send(context, intent);
    }

    private static void sendTagResult(Context context, int sequence) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(ACTION_RECEIVE_MESSAGE);
        intent.putExtra(EXTRA_OPERATION, OPERATION_TAG);
        intent.putExtra(EXTRA_SEQUENCE, sequence);
        intent.putExtra(EXTRA_ERROR_CODE, 0);
        intent.putStringArrayListExtra(EXTRA_TAGS, new ArrayList<String>(getTags()));
        send(context, intent);
    }

    private static void send(Context context, Intent intent) {
        String pkg = context.getPackageName();
        intent.putExtra(EXTRA_APP_KEY, pkg);
        intent.setPackage(pkg);
        context.sendBroadcast(intent);
    }
}
