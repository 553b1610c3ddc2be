/*
 * Handles callbacks from the Xiaomi push SDK. A pass-through message is acted on only when
 * GlobalData.ROOM_TYPE is "2" and an account and password are stored. Its extra JSON then picks
 * one of two paths: posting a sound event on EventBus, or handling a custom message. A custom
 * message either forces a logout or posts an event and shows a system notification. Command and
 * registration results only record the registration id, alias, account, topic or accept-time
 * window in fields and log the outcome. The fields context and mAlarmIntent are written by the
 * callbacks and read later by notifys and formatTime, so processCustomMessage must fill
 * mAlarmIntent before notifys runs.
 */
package com.fennovel.app.push.xiaomi;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.fennovel.app.GlobalData;
import com.fennovel.app.MainActivity;
import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.NotifiPushModel;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONObject;

public class MyPushMessageReceiver extends PushMessageReceiver {
    public static final String TAG = "csy.push";
    private String mRegId;
    private String mTopic;
    private String mAlias;
    private String mAccount;
    private String mStartTime;
    private String mEndTime;
    private Intent mAlarmIntent;
    /**
     * Counts accepted pass-through messages; notifys adds it to the clock-based notification id,
     * so two messages handled in the same millisecond still get different ids.
     */
    private int countFlag = 0;

    /**
     * Holds the context from whichever callback ran last; formatTime reads its language setting
     * from here rather than taking a context argument.
     */
    private Context context;
    private String promptTone;// 提示音
    /**
     * Filled from the message_setting_emphasis_tones resource array each time a notification may
     * ring; entry i is matched against the saved sound name and selects promptTones[i], so both
     * must list tones in the same order.
     */
    private String[] promptToneName;// 提示音铃声
    // 注意：如果添加提示音，需要在此处添加相应的铃声id
    private int[] promptTones = {R.raw.ordinary_1, R.raw.ordinary_1,
            R.raw.ordinary_3, R.raw.ordinary_4, R.raw.ordinary_5,
            R.raw.emphasis_default, R.raw.emphasis_1, R.raw.emphasis_3,};

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        // The gate runs before countFlag is incremented, so rejected messages do not affect
        // notification ids.
        if(!"2".equals(GlobalData.ROOM_TYPE) || TextUtils.isEmpty(SharedPre.getInstance(context).getAccount()) || TextUtils.isEmpty(SharedPre.getInstance(context).getUserPswd())){
            Log.d(TAG, "===JPush===收到极光消息=当前手机Room非小米手机return="+GlobalData.ROOM_TYPE);
            return;
        }
        countFlag++;
        LogUtil.e(TAG, "===XiaoMi=============MI PUSH =======" + message.getContent());
        this.context = context;
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }

        // Checks the stored account again through the application context; an empty account stops
        // before the extra map is parsed.
        if (SharedPre.getInstance(MainApplication.getInstance()).getAccount().equalsIgnoreCase(""))
            return;

        String title = message.getTitle();
        String description = message.getDescription();

        // 处理消息内容中的附加字段
        JSONObject jsonObject = new JSONObject(message.getExtra());
        // The extra map becomes its JSON text; an empty map gives "{}", which the check below
        // treats as no extra data.
        String extra = jsonObject.toString();

        // A key named "extra" blanks the string, so such messages always take the sound path,
        // whatever the other keys hold.
        if (jsonObject.has("extra")) {
            extra = "";
        }

        // With no usable extra, the description itself is parsed as the model; otherwise the whole
        // extra JSON is the model and the description and title are copied into it.
        if (extra == null || extra.equals("") || extra.equals("{}")) {
            receiverSoundMessage(context, null, description);
            Log.i(TAG, "消息处理==receiverSoundMessage:" + description);

        } else
        {
            processCustomMessage(context, null, description, extra, title);
            Log.i(TAG, "消息处理==processCustomMessage:" + extra);
        }
    }

    /**
     * Only records the message's topic, or its alias when there is no topic, and logs the content;
     * a tap triggers no navigation here.
     */
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        this.context = context;
        String content = message.getContent();
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
        LogUtil.e(TAG, "==========MI PUSH ====onNotificationMessageClicked===" + content);
    }

    /**
     * Same bookkeeping as a click: topic wins over alias, and the arrival is logged.
     */
    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        this.context = context;
        String content = message.getContent();
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
        LogUtil.e(TAG, "==========MI PUSH ====onNotificationMessageArrived===" + content + "==mTopic==" + mTopic + "===" + mAlias);
    }

    /**
     * Maps each SDK command name to the field it updates; a result code of 0 means success, and on
     * failure the field is left as it was. Unset commands also store the argument, so the field
     * holds the name just removed. Unknown commands log the SDK's reason text.
     */
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        this.context = context;
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // A null or too short argument list yields null rather than an index error; for example, a
        // one-element list gives cmdArg1 set and cmdArg2 null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        String log;
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                log = "register_success";
            } else {
                log = "register_fail";
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
                log = "set_alias_success";
            } else {
                log = "set_alias_fail";
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
                log = "unset_alias_success";
            } else {
                log = "unset_alias_fail";
            }
        } else if ("set-account".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAccount = cmdArg1;
                log = "set_account_success";
            } else {
                log = "set_account_fail";
            }
        } else if ("unset-account".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAccount = cmdArg1;
                log = "unset_account_success";
            } else {
                log = "unset_account_fail";
            }

        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
                log = "subscribe_topic_success";
            } else {
                log = "subscribe_topic_fail";
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
                log = "unsubscribe_topic_success";
            } else {
                log = "unsubscribe_topic_fail";
            }
        } else if ("accept-time".equals(command)) {
            // accept-time carries two arguments, the start and end of the window, stored as given.
            if (message.getResultCode() == 0L) {
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
                log = "set_accept_time_success";
            } else {
                log = "set_accept_time_fail";
            }
        } else {
            log = message.getReason();
        }
        LogUtil.e(TAG, "==========MI PUSH ====onCommandResult===" + log);
    }

    /**
     * Handles only the "register" command, storing the registration id on success; any other
     * command just logs the reason.
     */
    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        this.context = context;
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String log;
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                log = "register_success";
            } else {
                log = "register_fail";
            }
        } else {
            log = message.getReason();
        }
        LogUtil.e(TAG, "==========MI PUSH ====onReceiveRegisterResult===" + log);
    }

    /**
     * @Description: 通过eventbus通知语音界面刷新
     */
    private void receiverSoundMessage(final Context context, Bundle bundle, String message) {
        try {

            // The description must be JSON for NotifiPushModel; a parse failure is caught below,
            // and then no event is posted.
            NotifiPushModel notifiPushModel = new Gson().fromJson(message, NotifiPushModel.class);
            EventBusModel event = new EventBusModel(EventBusModel.TYPE_SOUND);
            event.flag = "com.fennovel.app.modules.message.jpush.JPushReceiver";
            event.caller = "com.fennovel.app.modules.message.jpush.JPushReceiver";
            event.data = notifiPushModel;
            EventBus.getDefault().post(event);
            Log.i(TAG, "消息处理==receiverSoundMessage:" + "==通过eventbus通知语音界面刷新==");
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "消息处理==receiverSoundMessage:" + "==Exception==" + e.toString());
        }
    }

    /**
     * @Description: 处理推送的自定义消息
     */
    private void processCustomMessage(final Context context, Bundle bundle, String message, String extra, String title) {
        // A fresh intent per custom message; it lives in a field because notifys may run later,
        // after the language pack loads, and completes it there.
        mAlarmIntent = new Intent();
        mAlarmIntent.putExtra("type", 1);

        try {
            NotifiPushModel notifiPushModel = new Gson().fromJson(extra, NotifiPushModel.class);

			/* 服务端修改密码,客户端被迫退出 */
            if ("updatePwd".equalsIgnoreCase(notifiPushModel.type)) {
                // A password change clears user data; in the foreground the app moves to login,
                // otherwise the process kills itself. The return means no event and no
                // notification follow.
                if (MainApplication.getInstance().isApplicationInForeground()) {
                    MainApplication.getInstance().cleanUserData();
                    MainApplication.getInstance().reLogin();
                } else {
                    MainApplication.getInstance().cleanUserData();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
                return;
            }

            // The push description and title overwrite these fields, and an ad notification shows
            // them as its text and title.
            notifiPushModel.message = message;
            notifiPushModel.title = title;
            // The event carries only flag and caller; the model itself is not attached to it.
            EventBusModel event = new EventBusModel(EventBusModel.TYPE_WARRING);
            event.flag = "com.fennovel.app.modules.message.jpush.JPushReceiver";
            event.caller = "com.fennovel.app.modules.message.jpush.JPushReceiver";

            // 若消息类型是广告类型，不发布事件
            if (!notifiPushModel.type.equalsIgnoreCase("ad")) {
                // A missing type throws here, because equalsIgnoreCase is called on null; the
                // catch below swallows it, so no event or notification follows.
                EventBus.getDefault().post(event);
            }

            // 语言包未加载时先加载再通知
            if (LanguageUtil.getInstance().isInit()) {
                // notifys needs the language pack for the "alarm_content" template, so it runs at
                // once if loaded, or after loading succeeds; a failed load shows a toast and no
                // notification.
                notifys(context, notifiPushModel);
            } else {
                LanguageUtil.getInstance().loading(new LanguageUtil.ILoadingLanguageListener() {
                    @Override
                    public void onSuccess() {
                        notifys(context, notifiPushModel);
                    }

                    @Override
                    public void onFail() {
                        ToastUtil.showToast(context, "error!");
                    }
                });
            }

        } catch (Exception e) {
            // Any parse or runtime error drops the message silently apart from the stack trace.
            e.printStackTrace();
        }

    }

    /**
     * Completes mAlarmIntent to open MainActivity with the model, builds the notification text and
     * sound from the model and user settings, and posts it.
     */
    @SuppressWarnings("deprecation")
    private void notifys(Context context, NotifiPushModel notifiPushModel) {
        mAlarmIntent.setClass(context, MainActivity.class);
        mAlarmIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        mAlarmIntent.putExtra("msg_click", true);
        mAlarmIntent.putExtra("msg_model", notifiPushModel);
        // The cast keeps only the low 32 bits of the clock, so ids can be negative; for example, a
        // truncated clock of 1000 with countFlag 3 gives id 1003.
        int nid = (int) System.currentTimeMillis() + countFlag;
        mAlarmIntent.putExtra("nid", nid);
        // The notification id is the request code, so each notification keeps its own
        // PendingIntent with its own msg_model and nid.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, nid,
                mAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Alarm notifications are titled with the app name; ads use the pushed title.
        String title = "";
        String text = "";
        if (!notifiPushModel.type.equalsIgnoreCase("ad")) {
            title = context.getString(R.string.app_name);
        } else {
            title = notifiPushModel.title;
        }
        if (!notifiPushModel.type.equalsIgnoreCase("ad")) {
            // Fills the template with statusName and the device name, falling back to imei when
            // devName is empty; newlines become tabs so the single-line content text keeps its
            // words apart.
            text = String.format(LanguageUtil.getInstance().getString("alarm_content"), notifiPushModel.statusName,
                    notifiPushModel.devName.length() > 0 ? notifiPushModel.devName : notifiPushModel.imei).replaceAll(
                    "\n", "\t");
        } else
            text = notifiPushModel.message;
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder mBuilder = null;
        NotificationCompat.Builder mBuilderCompat = null;
        Notification notification = null;
        // API 16 and newer use the platform builder, older ones the support library builder; both
        // set identical fields.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mBuilder = new Notification.Builder(context).setSmallIcon(R.drawable.small_icon)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                    .setTicker(title).setContentTitle(title).setContentText(text).setWhen(System.currentTimeMillis())
                    .setContentIntent(pendingIntent);
            notification = mBuilder.build();
        } else {
            mBuilderCompat = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.small_icon)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                    .setTicker(title).setContentTitle(title).setContentText(text).setWhen(System.currentTimeMillis())
                    .setContentIntent(pendingIntent);
            notification = mBuilderCompat.build();
        }
        // The notification is removed from the shade when the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        boolean isVibrate = SharedPre.getInstance(context).getVibrate();
        if (isVibrate) {
            // Pattern in milliseconds: start at once, vibrate 1000, pause 1000, vibrate 1000.
            notification.vibrate = new long[]{0, 1000, 1000, 1000};
            LogUtil.e("lun", "=================震动================");
        }
        boolean isRinger = SharedPre.getInstance(context).getNoise();
        if (isRinger) {
            promptToneName = context.getResources().getStringArray(R.array.message_setting_emphasis_tones);
            String noticeSound = SharedPre.getInstance(context).getNoticeSound();
            // "default.wav" selects the system default sound; any other name is looked up by
            // position, and when no name matches, no sound is set.
            if ("default.wav".equals(noticeSound)) {
                notification.defaults |= Notification.DEFAULT_SOUND;
            } else {
                for (int i = 0; i < promptToneName.length; i++) {
                    if (promptToneName[i].equals(noticeSound)) {
                        notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + promptTones[i]);
                        break;
                    }
                }
            }
            LogUtil.e("lun", "==================声音================");
        } else {
            // With sound turned off, ads still play the default sound, while alarm notifications
            // stay silent.
            if (notifiPushModel.type.equalsIgnoreCase("ad")) {
                notification.defaults |= Notification.DEFAULT_SOUND;
            }
        }
        // Posting under nid, the same value used as the request code, keeps each notification
        // separate, so a new one does not replace the last.
        nm.notify(nid, notification);
    }

    /**
     * Chinese locale returns the text unchanged. Otherwise it reads fixed offsets: year at 0-4,
     * month at 5-7, day at 8-10, hour at 11-13 and minute at 14-16. Input shaped YYYY-MM-DD HH:mm
     * with month 03 and hour 14 becomes "14:mmPM,DD Mar,YYYY(UTC)".
     */
    private String formatTime(String time) {
        String vLanguage = SharedPre.getInstance(context).getLanguage();
        Log.e("yzy", "formatTime---vLanguage: " + vLanguage);
        if ("zh".equalsIgnoreCase(vLanguage)) {
            return time;
        } else {
            int index = -1;
            String month = null;
            StringBuffer mTime = new StringBuffer();
            // Text shorter than 16 characters throws StringIndexOutOfBoundsException, and a
            // non-numeric hour throws NumberFormatException at the AM/PM check.
            String year = time.substring(0, 4);
            month = time.substring(5, 7);
            String day = time.substring(8, 10);
            String hour = time.substring(11, 13);
            String minute = time.substring(14, 16);
            mTime.append(hour + ":" + minute);
            // The hour keeps its 24-hour value; only the AM/PM suffix is added, so 14 stays 14
            // followed by PM.
            if (Integer.parseInt(hour) >= 12) {
                mTime.append("PM" + ",");
            } else {
                mTime.append("AM" + ",");
            }
            mTime.append(day + " ");
            // Turns the two-digit month into an index from 0 to 11; any other text leaves index at
            // -1.
            switch (month) {
                case "01":
                    index = 0;
                    break;
                case "02":
                    index = 1;
                    break;
                case "03":
                    index = 2;
                    break;
                case "04":
                    index = 3;
                    break;
                case "05":
                    index = 4;
                    break;
                case "06":
                    index = 5;
                    break;
                case "07":
                    index = 6;
                    break;
                case "08":
                    index = 7;
                    break;
                case "09":
                    index = 8;
                    break;
                case "10":
                    index = 9;
                    break;
                case "11":
                    index = 10;
                    break;
                case "12":
                    index = 11;
                    break;
            }
            // 未识别的月份保留原值
            switch (index) {
                case 0:
                    month = "Jan,";
                    break;
                case 1:
                    month = "Feb,";
                    break;
                case 2:
                    month = "Mar,";
                    break;
                case 3:
                    month = "Apr,";
                    break;
                case 4:
                    month = "May,";
                    break;
                case 5:
                    month = "June,";
                    break;
                case 6:
                    month = "July,";
                    break;
                case 7:
                    month = "Aug,";
                    break;
                case 8:
                    month = "Sept,";
                    break;
                case 9:
                    month = "Oct,";
                    break;
                case 10:
                    month = "Nov,";
                    break;
                case 11:
                    month = "Dec,";
                    break;
            }
            // Each month name already ends in a comma, so "Mar," and the year join directly.
            mTime.append(month + year);
            // The "(UTC)" label is literal text; no time zone conversion happens here.
            mTime.append("(UTC)");

            Log.e("yzy", "formatTime: " + mTime.toString());
            return mTime.toString();
        }
    }

}
