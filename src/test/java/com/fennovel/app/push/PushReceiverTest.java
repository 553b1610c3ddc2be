/*
 * Tests push handling end to end. Custom messages go in through JPushInterface or the Xiaomi
 * receiver, the main looper is idled so posted work runs, and notifications are read from the
 * NotificationManager shadow. start stores credentials so SplashActivity logs in and opens
 * MainActivity, and it keeps the controller in main so tests can deliver new intents or destroy
 * the activity. Sending a notification's content intent records a start, which is fed back into
 * MainActivity. The tests then check where the tap leads: the alarms of one device, an ad page, or
 * the login screen after a password change.
 */
package com.fennovel.app.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.webkit.WebView;
import android.widget.RadioButton;

import com.fennovel.app.AppTestCase;
import com.fennovel.app.GlobalData;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.SplashActivity;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.ADListBean;
import com.fennovel.app.entitys.NotifiPushModel;
import com.fennovel.app.modules.ad.AdWebViewActivity;
import com.fennovel.app.modules.message.AlarmActivity;
import com.fennovel.app.modules.user.LoginActivity;
import com.fennovel.app.push.xiaomi.MyPushMessageReceiver;
import com.fennovel.app.utils.FileSaveUtil;
import com.google.gson.Gson;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pushes handed to PushReceiver through the JPush stand-in as the SDK hands them on. */
public class PushReceiverTest extends AppTestCase {

    private static final String IMEI = "865000000000001";
    private Application app;
    private SharedPre sp;
    private NotificationManager nm;
    private ActivityController<MainActivity> main;
    /**
     * Read by start, so a test may change it first; JUnit builds a new instance for each test, so
     * it resets.
     */
    private String account = "demo";

    @Before
    public void init() {
        app = RuntimeEnvironment.getApplication();
        sp = SharedPre.getInstance(app);
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Starts the app with the credentials LoginActivity stores; SplashActivity logs in and opens Main. */
    private MainActivity start(Intent splashIntent) {
        // Stores the account and password as a login would and marks the app as already installed,
        // so the splash screen logs in by itself.
        sp.saveJustInstall(false);
        sp.saveAccount(account);
        sp.saveUserPswd("123456");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        main = Robolectric.buildActivity(MainActivity.class, next).setup();
        return main.get();
    }

    private static NotifiPushModel model(String type, String statusName) {
        NotifiPushModel m = new NotifiPushModel();
        m.type = type;
        m.imei = IMEI;
        m.devName = "SZ Van 01";
        m.statusName = statusName;
        return m;
    }

    private List<Notification> push(String title, String message, NotifiPushModel m) {
        // The model goes out as the message's JSON extras, and the receiver parses it back.
        JPushInterface.deliverCustomMessage(app, title, message, new Gson().toJson(m));
        // Runs what the receiver posted to the main thread before notifications are read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(nm).getAllNotifications();
    }

    /** The intent the notification's tap sends, checked to start MainActivity. */
    private Intent tap(Notification n) throws Exception {
        // Sending the pending intent records the start on the application's shadow.
        n.contentIntent.send();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static int topIcon(MainActivity main) {
        RadioButton alarm = (RadioButton) main.findViewById(R.id.main_rb_alarm);
        // Index 1 of the compound drawables is the top one, and the shadow gives the resource it
        // was created from.
        return shadowOf(alarm.getCompoundDrawables()[1]).getCreatedFromResId();
    }

    @Test
    public void alarmPushInForegroundNotifiesAndTurnsAlarmTabRed() {
        MainActivity main = start(null);
        List<Notification> shown = push(null, "", model("1", "Overspeed"));
        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        assertEquals(PushUtil.CHANNEL_ID, n.getChannelId());
        assertNotNull(nm.getNotificationChannel(PushUtil.CHANNEL_ID));
        assertEquals(app.getString(R.string.app_name), shadowOf(n).getContentTitle());
        // The text joins statusName and devName: "Overspeed" and "SZ Van 01" give
        // "Overspeed\tDevice: SZ Van 01".
        assertEquals("Overspeed\tDevice: SZ Van 01", shadowOf(n).getContentText());
        assertEquals(R.drawable.app_menu_alarm_red, topIcon(main));
        main.findViewById(R.id.main_rb_alarm).performClick(); // the alarms are read
        settle(200);
        assertEquals(R.drawable.app_menu_alarm, topIcon(main));
    }

    @Test
    public void tappingAlarmNotificationOpensAlarmsOfTheDevice() throws Exception {
        MainActivity running = start(null);
        Intent tap = tap(push(null, "", model("1", "Overspeed")).get(0));
        // The running activity takes the tap as a new intent and starts the alarms of the pushed
        // device.
        main.newIntent(tap);
        Intent alarms = shadowOf(running).getNextStartedActivity();
        assertEquals(AlarmActivity.class.getName(), alarms.getComponent().getClassName());
        assertEquals(IMEI, alarms.getStringExtra("imei"));
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty()); // the tapped one is cancelled
    }

    @Test
    public void tapAfterColdStartGoesThroughSplashToAlarms() throws Exception {
        start(null);
        Intent tap = tap(push(null, "", model("1", "Overspeed")).get(0));
        // Destroying the activity and clearing the login mimic a process that ended before the
        // tap.
        main.pause().stop().destroy();
        GlobalData.logout(); // a new process: nobody logged in yet
        // It finishes in onCreate, so (as on a device) it goes no further than create.
        MainActivity cold = Robolectric.buildActivity(MainActivity.class, tap).create().get();
        Intent splash = shadowOf(cold).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // The splash intent carries the tap onward, so after logging in MainActivity goes on to
        // the alarms.
        MainActivity again = start(splash);
        Intent alarms = shadowOf(again).getNextStartedActivity();
        assertEquals(AlarmActivity.class.getName(), alarms.getComponent().getClassName());
        assertEquals(IMEI, alarms.getStringExtra("imei"));
    }

    @Test
    public void updatePwdPushLogsOutToLogin() {
        start(null);
        NotifiPushModel m = model("updatePwd", "");
        m.updateDate = sp.getLoginTime(); // changed at the login time: still forces the logout
        // A password change at or after the login time logs out and shows no notification.
        assertTrue(push(null, "", m).isEmpty());
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("", sp.getAccount());
        assertEquals(app.getString(R.string.text_re_login), ShadowToast.getTextOfLatestToast());
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        assertNotNull(screen.findViewById(R.id.login_account));
        assertTrue(push(null, "", model("1", "SOS")).isEmpty()); // logged out: pushes are dropped
    }

    @Test
    public void updatePwdFromBeforeTheLoginKeepsTheUser() {
        start(null);
        NotifiPushModel m = model("updatePwd", "");
        // One less than the login time: the change predates this session, so the user stays logged
        // in.
        m.updateDate = sp.getLoginTime() - 1;
        push(null, "", m);
        assertEquals("demo", sp.getAccount());
        assertTrue(GlobalData.isLogin());
    }

    @Test
    public void alarmUsesTheSavedToneAndVibration() {
        start(null);
        sp.saveNoise(true);
        sp.saveVibrate(true);
        sp.saveNoticeSound("emphasis_1.wav");
        Notification n = push(null, "", model("1", "SOS")).get(0);
        // The saved file name maps to the raw resource of the same name.
        assertEquals(Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.emphasis_1), n.sound);
        // With vibration on, the pattern is no delay and then one second.
        assertArrayEquals(new long[]{0, 1000}, n.vibrate);
    }

    @Test
    public void theServersVibrationSettingAppliesFromLogin() {
        account = "team"; // its configuration has vibration off
        start(null);
        // The server's configuration arrives after login and overwrites the stored vibrate flag.
        waitFor(() -> !sp.getVibrate());
        Notification n = push(null, "", model("1", "SOS")).get(0);
        // With vibration off, the pattern is empty.
        assertArrayEquals(new long[]{}, n.vibrate);
    }

    @Test
    public void anOlderNotificationStillOpensItsOwnDevice() throws Exception {
        start(null);
        push(null, "", model("1", "SOS"));
        SystemClock.sleep(1000); // the next notification gets another id
        NotifiPushModel other = model("1", "SOS");
        other.imei = "865000000000002";
        other.devName = "SZ Van 02";
        List<Notification> shown = push(null, "", other);
        assertEquals(2, shown.size());
        // The notification order is not fixed, so the first device's notification is picked by its
        // text.
        Notification first = shadowOf(shown.get(0)).getContentText().toString().contains("SZ Van 01") ? shown.get(0) : shown.get(1);
        // Each notification keeps its own model in its intent, so the older one still names the
        // first device.
        NotifiPushModel opened = (NotifiPushModel) tap(first).getSerializableExtra("msg_model");
        assertEquals(IMEI, opened.imei);
    }

    @Test
    public void anOlderXiaomiNotificationStillOpensItsOwnDevice() throws Exception {
        start(null);
        GlobalData.ROOM_TYPE = "2"; // a Xiaomi phone: pushes come through Xiaomi's receiver
        MyPushMessageReceiver receiver = new MyPushMessageReceiver();
        for (String device : new String[]{"SZ Van 01", "SZ Van 02"}) {
            MiPushMessage m = new MiPushMessage();
            m.getExtra().put("type", "1");
            m.getExtra().put("statusName", "SOS");
            m.getExtra().put("devName", device);
            // One pass-through message per device, with the fields carried as extras.
            m.getExtra().put("imei", device.endsWith("01") ? IMEI : "865000000000002");
            receiver.onReceivePassThroughMessage(app, m);
        }
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(2, shown.size());
        Notification first = shadowOf(shown.get(0)).getContentText().toString().contains("SZ Van 01") ? shown.get(0) : shown.get(1);
        assertEquals(IMEI, ((NotifiPushModel) tap(first).getSerializableExtra("msg_model")).imei);
    }

    @Test
    public void adPushOpensAdPageWhenTapped() throws Exception {
        MainActivity running = start(null);
        waitFor(() -> !sp.getUserInfo().isEmpty());
        FileSaveUtil.saveObject(app, new ADListBean()); // ads are opened only while an ad list is kept
        NotifiPushModel m = model("ad", "");
        m.clickUrl = "http://ads.example/spring";
        Notification n = push("Spring offer", "20% off tracking plans", m).get(0);
        assertEquals("Spring offer", shadowOf(n).getContentTitle());
        assertEquals("20% off tracking plans", shadowOf(n).getContentText());
        // An ad push leaves the alarm tab icon unchanged.
        assertEquals(R.drawable.app_menu_alarm, topIcon(running));
        main.newIntent(tap(n));
        Intent ad = shadowOf(running).getNextStartedActivity();
        assertEquals(AdWebViewActivity.class.getName(), ad.getComponent().getClassName());
        assertTrue(ad.getBooleanExtra("clear", false));
        AdWebViewActivity page = Robolectric.buildActivity(AdWebViewActivity.class, ad).setup().get();
        WebView web = (WebView) page.findViewById(R.id.web_view);
        assertEquals(m.clickUrl, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void loginSetsTheUsersPushTags() {
        start(null);
        shadowOf(Looper.getMainLooper()).idle();
        // After login the tags are exactly these three.
        assertEquals(new HashSet<String>(Arrays.asList("org_110", "user_1001", "userType_1")), JPushInterface.getTags());
    }
}
