package com.fennovel.app.scratch;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.GuideActivity;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.modules.device.*;
import com.fennovel.app.modules.message.AlarmActivity;
import com.fennovel.app.modules.user.LoginActivity;
import com.fennovel.app.modules.user.RegisterSuccessActivity;
import com.fennovel.app.modules.ad.AdWebViewActivity;
import com.fennovel.app.utils.Constant;
import com.fennovel.standin.FleetServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensScratchTest {
    static FleetServer server;

    @BeforeClass
    public static void up() throws Exception {
        server = FleetServer.start(0);
        Constant.API_HOST = "http://127.0.0.1:" + server.getPort();
    }

    @AfterClass
    public static void down() {
        server.stop();
    }

    static void waitFor(java.util.concurrent.Callable<Boolean> c) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (c.call()) return;
            Thread.sleep(100);
        }
        fail("timeout");
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void all() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        System.out.println("LANG common_track=" + com.fennovel.app.common.LanguageUtil.getInstance().getString("common_track") + " screens=" + com.fennovel.app.common.LanguageUtil.getInstance().getString("screens_route_points"));
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_account)).setText("demo");
        ((EditText) login.findViewById(R.id.login_password)).setText("wrong1");
        login.findViewById(R.id.login_submit).performClick();
        waitFor(() -> text(login, R.id.login_error).length() > 0);
        System.out.println("LOGIN ERR: " + text(login, R.id.login_error));
        ((EditText) login.findViewById(R.id.login_password)).setText("123456");
        login.findViewById(R.id.login_submit).performClick();
        waitFor(() -> login.isFinishing());
        Intent next = shadowOf(login).getNextStartedActivity();
        System.out.println("LOGIN NEXT: " + next.getComponent().getClassName() + " token=" + SharedPre.getInstance(login).getToken());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        final LoginActivity login2 = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login2.findViewById(R.id.login_register).performClick();
        System.out.println("REG NEXT: " + shadowOf(login2).getNextStartedActivity().getExtras());

        Intent ri = new Intent().putExtra("imei", "865000000000001").putExtra("devicename", "Car 1");
        final DeviceTrackActivity route = Robolectric.buildActivity(DeviceTrackActivity.class, ri).setup().get();
        waitFor(() -> text(route, R.id.route_info).length() > 0);
        System.out.println("ROUTE: " + text(route, R.id.route_info));
        java.lang.reflect.Field f = com.fennovel.app.modules.device.DeviceRouteActivity.class.getDeclaredField("mPoints"); f.setAccessible(true);
        System.out.println("ROUTE POINTS: " + ((java.util.List) f.get(route)).size());
        android.content.res.Resources res = route.getResources();
        System.out.println("ID app=" + res.getIdentifier("common_track","string","com.fennovel.app") + " renamed=" + res.getIdentifier("common_track","string","com.fennovel.tuqiangfengkong") + " pkg=" + route.getPackageName());
        route.findViewById(R.id.route_detail).performClick();
        System.out.println("ROUTE DETAIL: " + shadowOf(route).getNextStartedActivity().getExtras());

        final AlarmActivity alarm = Robolectric.buildActivity(AlarmActivity.class, new Intent().putExtra("imei", "")).setup().get();
        waitFor(() -> ((ListView) alarm.findViewById(R.id.alarm_list)).getAdapter().getCount() > 0);
        System.out.println("ALARMS: " + ((ListView) alarm.findViewById(R.id.alarm_list)).getAdapter().getCount());

        android.support.v4.app.FragmentActivity host = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
        final com.fennovel.app.modules.message.AlarmFragment af = new com.fennovel.app.modules.message.AlarmFragment();
        MineFragment mf = new MineFragment();
        HomeFragmentWeb hw = new HomeFragmentWeb();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, af).add(android.R.id.content, mf).add(android.R.id.content, hw).commitNow();
        waitFor(() -> ((ListView) af.getView().findViewById(R.id.alarm_list)).getAdapter().getCount() > 0);
        System.out.println("ALARM TAB: " + ((ListView) af.getView().findViewById(R.id.alarm_list)).getAdapter().getCount());
        System.out.println("MINE: " + ((TextView) mf.getView().findViewById(R.id.mine_name)).getText() + " / " + ((TextView) mf.getView().findViewById(R.id.mine_company)).getText());
        mf.getView().findViewById(R.id.mine_setting).performClick();
        System.out.println("MINE NEXT: " + shadowOf(host).getNextStartedActivity().getComponent());
        Class<?>[] plain = {CommandActivity.class, NavigationActivity.class, MoreOperationActivity.class, DevicePointActivity.class,
                FenceApplyActivity.class, DeviceRecordActivity.class, DeviceControlActivity.class, V50ControlActivity.class,
                DeviceConditionActivity.class, RemoteControlActivity.class, MediaVideoDetailsActivity.class, DeviceSingleWebActivity.class,
                DevicePointWebActivity.class, DeviceTrackWebActivity.class, NewFunctionActivity.class, PrivacyPolicyActivity.class};
        for (Class<?> c : plain) {
            Activity a = Robolectric.buildActivity((Class<Activity>) c, new Intent().putExtra("imei", "865000000000001").putExtra("devicename", "Car 1")).setup().get();
            System.out.println("PLAIN " + c.getSimpleName() + ": " + text(a, R.id.screens_plain_text));
        }
        Activity g = Robolectric.buildActivity(GuideActivity.class).setup().get();
        g.findViewById(R.id.message_button).performClick();
        System.out.println("GUIDE: " + shadowOf(g).getNextStartedActivity().getComponent() + " " + SharedPre.getInstance(g).getJustInstall());
        Activity rs = Robolectric.buildActivity(RegisterSuccessActivity.class, new Intent().putExtra("account", "1380000").putExtra("pwd", "abc123")).setup().get();
        System.out.println("REGOK: " + text(rs, R.id.message_text));
        Robolectric.buildActivity(DeviceAddActivity.class).setup();
        Robolectric.buildActivity(AdWebViewActivity.class, new Intent().putExtra("mUrl", "http://127.0.0.1/")).setup();
        String[] arg = {"1001", "1", "1", "22:00", "07:00", "1", "1", "en", "8", "0", ""};
        final Activity dw = Robolectric.buildActivity(DisturbWindow.class, new Intent().putExtra("arg", arg)).setup().get();
        ((android.widget.CheckBox) dw.findViewById(R.id.disturb_on)).setChecked(true);
        ((EditText) dw.findViewById(R.id.disturb_start)).setText("9:30");
        dw.findViewById(R.id.disturb_save).performClick();
        System.out.println("DISTURB: " + java.util.Arrays.toString(shadowOf(dw).getResultIntent().getStringArrayExtra("arg")));
    }
}
