/*
 * Receives JPush callbacks and turns custom push messages into in-app events and system
 * notifications. onMessage ignores messages while no account is stored. A message without extra
 * JSON is parsed and posted on EventBus as a sound event; one with extra JSON goes through
 * processCustomMessage. There, a password-change message dated at or after the last login clears
 * user data and forces a new login. Any other message is posted as an alarm event (ads excepted)
 * and shown by notifys. processCustomMessage creates mAlarmIntent and notifys completes it, so
 * notifys depends on running after it.
 */
package com.fennovel.app.push;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.google.gson.Gson;
import com.fennovel.app.MainActivity;
import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.SplashActivity;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.NotifiPushModel;
import com.fennovel.app.views.AlertDialog;

import de.greenrobot.event.EventBus;

public class PushReceiver extends JPushMessageReceiver {
    /**
     * Click intent for the next notification; a new one is created for each custom message.
     */
    private Intent mAlarmIntent;

    /**
     * Sound resources are matched by position to the names in
     * R.array.message_setting_emphasis_tones: the name at index i plays promptTones[i], so both
     * lists must keep the same order.
     */
    private int[] promptTones = {
            R.raw.ordinary_1,
            R.raw.ordinary_1,
            R.raw.ordinary_3,
            R.raw.ordinary_4,
            R.raw.ordinary_5,
            R.raw.emphasis_default,
            R.raw.emphasis_1,
            R.raw.emphasis_3,
    };

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onAliasOperatorResult(context, jPushMessage);
        LogUtil.i("PushReceiver alias " + jPushMessage);
    }

    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        super.onMessage(context, customMessage);
        LogUtil.i("PushReceiver 收到自定义消息回调" + customMessage);
        // An empty stored account means no user is logged in, so the message is dropped.
        if (SharedPre.getInstance(MainApplication.getInstance()).getAccount().equalsIgnoreCase(""))
            return;
        String message = customMessage.message;
        String extra = customMessage.extra;
        String title = customMessage.title;
        // TextUtils.isEmpty treats both null and "" as no extra, which sends the message down the
        // sound-update path.
        if (TextUtils.isEmpty(extra)) {
            receiverSoundMessage(context, message);
        } else {
            processCustomMessage(context, message, extra, title);
        }
    }

    private void showAlertDialog(final Activity activity, final String msg) {
        // runOnUiThread posts the work to the activity's UI thread, where the dialog's views must
        // be created and shown.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final AlertDialog alertDialog = new AlertDialog(activity);
                alertDialog.createDialog();
                alertDialog.setWarnIconVisibity(true);
                alertDialog.setOkText("我知道了");
                alertDialog.setMsg(msg);
                // Only the acknowledge button is shown, and it just dismisses the dialog.
                alertDialog.setCancelVisible(false);
                alertDialog.setOkOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        });
    }

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onTagOperatorResult(context, jPushMessage);
        if (jPushMessage != null) {
            // A non-zero error code with a non-empty tag list re-sends the same tags under
            // PushUtil.sequence; the outcome arrives back in this callback.
            if (jPushMessage.getErrorCode() != 0 &&
                    jPushMessage.getTags() != null && !jPushMessage.getTags().isEmpty()) {
                JPushInterface.setTags(MainApplication.getInstance(), PushUtil.sequence, jPushMessage.getTags());
            }
        }
        LogUtil.i("onTagOperatorResult " + jPushMessage);
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {
        super.onNotifyMessageArrived(context, notificationMessage);
        LogUtil.i("PushReceiver 接收到推送下来的通知");
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
        super.onNotifyMessageOpened(context, notificationMessage);
        LogUtil.i("PushReceiver onNotifyMessageOpened");
        Intent intent = new Intent(context, SplashActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed because this context is not an Activity; CLEAR_TOP
        // removes activities above an existing SplashActivity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);//清空栈顶，点击通知并开启应用，返回
    }

    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage notificationMessage) {
        super.onNotifyMessageDismiss(context, notificationMessage);
    }

    @Override
    public void onRegister(Context context, String registrationId) {
        super.onRegister(context, registrationId);
        LogUtil.i("PushReceiver onRegister " + registrationId);
    }

    @Override
    public void onConnected(Context context, boolean isConnected) {
        super.onConnected(context, isConnected);
        LogUtil.i("PushReceiver onConnected " + isConnected);
    }

    @Override
    public void onCommandResult(Context context, CmdMessage cmdMessage) {
        super.onCommandResult(context, cmdMessage);
        LogUtil.i("PushReceiver onCommandResult " + cmdMessage);
    }

    // 标记接收到---普通消息
    private void receiverSoundMessage(Context context, String message) {
        try {
            // The whole message body is parsed as NotifiPushModel; a parse error is only logged.
            NotifiPushModel model = new Gson().fromJson(message, NotifiPushModel.class);
            EventBusModel<NotifiPushModel> soundModel = new EventBusModel<>(EventBusModel.TYPE_SOUND);//更新声音
            soundModel.flag = "com.fennovel.app.modules.message.jpush.JPushReceiver";
            soundModel.caller = "com.fennovel.app.modules.message.jpush.JPushReceiver";
            soundModel.data = model;
            EventBus.getDefault().post(soundModel);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.i("消息处理==receiverSoundMessage:==Exception==" + e.toString());
        }
    }

    // 标记接收到---自定义消息
    private void processCustomMessage(Context context, String message, String extra, String title) {
        mAlarmIntent = new Intent();
        // "type" 1 travels to MainActivity together with the extras that notifys adds.
        mAlarmIntent.putExtra("type", 1);
        NotifiPushModel model = null;
        try {
            model = new Gson().fromJson(extra, NotifiPushModel.class);
            // A password-change push dated at or after the last login invalidates the current
            // session.
            if (shouldReLogin(model, context)) {

                // In the foreground the user is sent to the login flow with a toast; in the
                // background the data is cleared and the process is killed, so the next launch
                // starts logged out.
                if (MainApplication.getInstance().isApplicationInForeground()) {
                    MainApplication.getInstance().cleanUserData();
					MainApplication.getInstance().reLogin();
					ToastUtil.showToast(context, com.fennovel.app.R.string.text_re_login);
                } else {
                    MainApplication.getInstance().cleanUserData();
					android.os.Process.killProcess(android.os.Process.myPid());
                }
	            // Returning here skips the notification for a forced re-login.
	            return;
            } else {
	            //通知开启应用---自定义消息
                model.message = message;
                model.title = title;
                EventBusModel<NotifiPushModel> alarmModel = new EventBusModel<>(EventBusModel.TYPE_WARRING);//更新报警条
                alarmModel.flag = "com.fennovel.app.modules.message.jpush.JPushReceiver";
                alarmModel.caller = "com.fennovel.app.modules.message.jpush.JPushReceiver";
                // Ad messages get a notification but no alarm event.
                if (!model.type.equalsIgnoreCase("ad")) {
                    EventBus.getDefault().post(alarmModel);
                }
            }
            // The notification text comes from LanguageUtil, so no notification is shown until it
            // has been initialised.
            if (LanguageUtil.getInstance().isInit()) {
                notifys(context, model);//发送通知
            }
        } catch (Exception e) {
            // This catch also covers notifys, so a failure while building the notification is only
            // logged.
            e.printStackTrace();
            LogUtil.i("消息处理==receiverSoundMessage:==Exception==" + e.toString());
        }
    }

    private boolean shouldReLogin(NotifiPushModel model, Context context) {
        long loginTime = SharedPre.getInstance(context).getLoginTime();
        // Example: with updateDate 1500, a loginTime of 1000 gives true and a loginTime of 2000
        // gives false; a null model or any other type gives false.
        return model != null &&
                ("updatePwd".equalsIgnoreCase(model.type) && loginTime <= model.updateDate);
    }

    private void notifys(Context context, NotifiPushModel model) {

        //设置Intent; 点击跳
        mAlarmIntent.setClass(context, MainActivity.class);
        mAlarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);//新任务启动并清空栈顶
        mAlarmIntent.putExtra("msg_click", true);//开启应用
        mAlarmIntent.putExtra("msg_model", model);//推送消息
        // The cast keeps only the low 32 bits of the millisecond clock, so the id can be negative;
        // because it changes every millisecond, each push normally gets its own notification row
        // and PendingIntent.
        int notificationId = (int) System.currentTimeMillis();
        mAlarmIntent.putExtra("nid", notificationId);
        //设置PendingIntent
        String title = model.type.equalsIgnoreCase("ad") ? model.title : context.getString(R.string.app_name);
        String content;
        // Using the id as request code keeps each notification's PendingIntent separate;
        // FLAG_UPDATE_CURRENT replaces the extras if an id repeats.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, mAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (!model.type.equalsIgnoreCase("ad")) {
            // For alarms, alarm_content is filled with the status name and the device name, or
            // with the IMEI when the name is empty; newlines in the result are turned into tabs.
            content = String.format(LanguageUtil.getInstance()
                            .getString("alarm_content"),
                    new Object[]{model.statusName,
                            model.devName.length() > 0 ? model.devName
                                    : model.imei}).replaceAll("\n", "\t");
        } else {
            content = model.message;
        }
        //发送通知
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification;
        // From Android 8 on, a notification must name an existing channel, so
        // PushUtil.initPushChannel has to have created CHANNEL_ID beforehand, or the notification
        // is not shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = new Notification.Builder(context, PushUtil.CHANNEL_ID)
                    .setSmallIcon(R.drawable.small_icon)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                    .setTicker(title)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pendingIntent)
                    .build();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification = new Notification.Builder(context)
                    .setSmallIcon(R.drawable.small_icon)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                    .setTicker(title)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pendingIntent)
                    .build();
        } else {
            // Only devices below Jelly Bean reach this branch.
            notification = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.small_icon)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                    .setTicker(title)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pendingIntent)
                    .build();
        }


        // 点击锁屏上---自动清除
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        if (SharedPre.getInstance(context).getVibrate()) {
            // Pattern {0, 1000} means no delay, then 1000 ms of vibration; the empty array below
            // turns vibration off.
            notification.vibrate = new long[]{0, 1000};
            LogUtil.d("=================震动================");
        } else {
            notification.vibrate = new long[]{};
        }

        if (SharedPre.getInstance(context).getNoise()) {
            String[] toneNames = context.getResources().getStringArray(R.array.message_setting_emphasis_tones);
            String soundPath = SharedPre.getInstance(context).getNoticeSound();
            // Any stored value other than "default.wav" is looked up by name among the tone names;
            // if none matches, no sound is set.
            if (!TextUtils.equals("default.wav", soundPath)) {
                for (int i = 0; i < toneNames.length; i++) {
                    if (toneNames[i].equals(soundPath)) {
                        notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + promptTones[i]);//设置通知sound属性
                        break;
                    }
                }
            } else {
                // "default.wav" maps to the system default notification sound.
                notification.defaults |= Notification.DEFAULT_SOUND;
            }
            LogUtil.d("==================声音================");
        } else if (model.type != null && model.type.equalsIgnoreCase("ad")) {
            notification.defaults |= Notification.DEFAULT_SOUND;//广告声音
        }

        // A fresh id adds a new notification; reusing an id would replace the existing one.
        manager.notify(notificationId, notification);//   id 一样 更新 消息行
    }
}
