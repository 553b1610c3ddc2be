/*
 * Walks the app from the splash screen through the guide and the login to the main screen, its
 * marker panel and three more tabs, saving a capture of each. Robolectric does not launch started
 * activities, so each hop reads the queued intent and builds that activity, and looper time after
 * each step lets server replies land before a capture.
 */
package com.fennovel.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.fennovel.map.Map;
import com.fennovel.map.MyMarker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start example (README): the host's part only. It starts the stand-in server, points the app
 * at it, launches the launcher activity with its permissions granted, goes through the first run
 * and the login as a user would, and saves a PNG and the visible texts of each screen it reaches
 * under target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTestCase {

    /**
     * Relative to the test run's working directory; start() creates it before the first save.
     */
    private final File dir = new File("target/screens");

    @Test
    public void start() throws Exception {
        dir.mkdirs();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        settle(500);
        Activity guide = next(splash);
        save(guide, "1-guide");
        guide.findViewById(R.id.message_button).performClick();
        Activity login = next(guide);
        ((EditText) login.findViewById(R.id.login_account)).setText("demo");
        ((EditText) login.findViewById(R.id.login_password)).setText("123456");
        save(login, "2-login");
        login.findViewById(R.id.login_submit).performClick();
        // peekNextStartedActivity leaves the intent queued, so next() can still take it once the
        // login reply has started the main screen.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Activity main = next(login);
        settle(3000);
        save(main, "3-home");
        tapFirstMarker(main);
        settle(2000);
        save(main, "3-home-panel");
        // Parallel arrays: step i clicks tabs[i] and saves under names[i].
        int[] tabs = {R.id.main_rb_list, R.id.main_rb_alarm, R.id.main_rb_me};
        String[] names = {"4-list", "5-alarm", "6-me"};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            settle(2000);
            save(main, names[i]);
        }
    }

    /** Taps the home map where its first device marker is drawn, as a finger would. */
    private void tapFirstMarker(Activity main) throws Exception {
        // Assumes the first fragment is the home screen; reflection reaches its private members,
        // so renaming mMap, mMarkers, mMapView or markerRect breaks this only at run time.
        Object home = ((FragmentActivity) main).getSupportFragmentManager().getFragments().get(0);
        Map map = (Map) field(home, "mMap");
        Object marker = ((List<?>) field(map, "mMarkers")).get(0);
        Method rect = Map.class.getDeclaredMethod("markerRect", MyMarker.class);
        rect.setAccessible(true);
        RectF r = (RectF) rect.invoke(map, marker);
        View view = (View) field(home, "mMapView");
        long t = SystemClock.uptimeMillis();
        // DOWN then UP at the same point, 50 ms apart, with no move between, so the map sees a
        // tap.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, r.centerX(), r.centerY(), 0));
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private Activity next(Activity from) throws Exception {
        // getNextStartedActivity removes the intent from the queue, so each start is followed
        // once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity next = Robolectric.buildActivity(type, intent).setup().get();
        settle(500);
        return next;
    }

    private void save(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, hence the minimum of 1; under
        // w360dp-h640dp-xhdpi, at two pixels per dp, a laid-out decor is 720 by 1280.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (FileWriter out = new FileWriter(new File(dir, name + ".txt"))) {
            // First line is the activity's simple name, then the visible texts.
            out.write(activity.getClass().getSimpleName() + "\n" + texts(activity));
        }
    }
}
