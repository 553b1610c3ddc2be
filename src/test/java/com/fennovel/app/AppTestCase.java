package com.fennovel.app;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennovel.app.common.SharedPre;
import com.fennovel.app.utils.Constant;
import com.fennovel.standin.FleetServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: a fresh stand-in fleet server per test, the app's hosts pointed at it,
 * the permissions the app asks for granted, and helpers that let the main looper run until the
 * asynchronous replies have arrived.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected FleetServer server;

    @Before
    public void startServer() throws Exception {
        // Process-wide singletons outlive Robolectric's per-test application.
        SharedPre.mSharedPre = null;
        GlobalData.logout();
        // EventBus.getDefault() builds a new bus when this cached instance is null, so subscribers
        // left by an earlier test get no events.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // The port actually bound is read back through getPort() in pointAt.
        server = FleetServer.start(0);
        pointAt(server);
        // Granted up front so the app's runtime permission checks pass without a dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.POST_NOTIFICATIONS);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    public static void pointAt(FleetServer server) {
        String host = "http://127.0.0.1:" + server.getPort();
        Constant.API_HOST = host;
        Constant.SHARE_API_HOST = host;
        Constant.UPDATE_PATH = host + "/";
        Constant.ICON_HOST = host + "/icon/";
    }

    /** Runs the main looper, its clock moving with real time, until the condition holds, for at most ten seconds. */
    public static void waitFor(Callable<Boolean> condition) {
        // Each round idles the looper by 20 ms, checks, then sleeps 20 ms so replies from other
        // threads can arrive. That gives about 250 rounds.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                // Checked after idling, so a result posted to the main looper during this round is
                // seen.
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // Any exception from the condition, including an interrupt, fails the test as an
            // AssertionError.
            throw new AssertionError(e);
        }
        fail("condition not met in time");
    }

    /** Lets the looper run for a while, for replies that are expected not to change anything. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early and quietly, unlike waitFor.
                return;
            }
        }
    }

    /** Every visible text of a view tree, one per line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    public static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static void collect(View view, StringBuilder out) {
        // A view that is not VISIBLE is skipped with its whole subtree, so a visible child of a
        // hidden parent is never collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts add no blank lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
