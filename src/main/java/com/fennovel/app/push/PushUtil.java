/*
 * Starts JPush, creates the notification channel that PushReceiver posts to on Android 8 and
 * later, and clears notifications and tags in destroyJPush.
 */
package com.fennovel.app.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import cn.jpush.android.api.JPushInterface;

import com.fennovel.app.MainApplication;
import com.fennovel.app.common.LogUtil;

/**
 * 推送相关功能
 */
public class PushUtil {
    /**
     * Sequence number sent with tag operations; PushReceiver reuses it when retrying setTags.
     */
    public static final int sequence = 79;
    public static final String CHANNEL_ID = "push_message";

    /**
     * 初始化极光推送
     */
    public static void init() {

            JPushInterface.setDebugMode(true);
            JPushInterface.init(MainApplication.getInstance());
            // If push was stopped earlier, it is resumed so that messages arrive again after init.
            if (JPushInterface.isPushStopped(MainApplication.getInstance())){
                JPushInterface.resumePush(MainApplication.getInstance());
            }
            LogUtil.i("Push init ===oter platform==initJPush=成功=");

    }

    public static void initPushChannel() {
        // Channels exist only from Android 8; the ID must match the one PushReceiver builds its
        // notifications with.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "告警推送", NotificationManager.IMPORTANCE_HIGH);
            NotificationManager manager = (NotificationManager) MainApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }
    }

    //注销
    public static void destroyJPush() {
        // Any exception is swallowed, so this call never fails its caller.
        try {
            Context applicationContext = MainApplication.getInstance();
            JPushInterface.clearAllNotifications(applicationContext);
            JPushInterface.cleanTags(applicationContext, sequence);
        } catch (Exception e) {

        }
    }


}
