/*
 * Tests for the track screen. Each one logs in as "demo", starts DeviceTrackActivity with the
 * extras a list row's track button puts, then drives the day strip, the date picker, the
 * "recently" toggle and the detail list. route_info gives the loaded window's start and its point
 * count, and redLine renders the window to find the map's red line. Native graphics mode makes the
 * drawn bitmap hold real pixels. Day tags and windows come from Calendar.getInstance, so every
 * expectation follows the current date.
 */
package com.fennovel.app.modules.device;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fennovel.app.AppTestCase;
import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.modules.user.LoginActivity;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;

import org.junit.Assume;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The track screen (DeviceTrackActivity) as a device list row's track button opens it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TrackPlaybackTest extends AppTestCase {

    /** The running van of "demo": points on each of the last days and in the last minutes. */
    static final String IMEI = "865000000000001";
    /**
     * Set by open() and read by every helper below.
     */
    private DeviceTrackActivity track;

    private static String tag(Calendar c) {
        // Calendar.MONTH counts from zero, hence +1. Month and day are not zero-padded here,
        // unlike day(), which uses %tF.
        return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
    }

    private static Calendar daysAgo(int n) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -n);
        return c;
    }

    private static String day(Calendar c) {
        // %tF gives a zero-padded year-month-day, and midnight is appended, matching how
        // route_info starts a one-day window.
        return String.format(Locale.US, "%tF 00:00:00", c);
    }

    static void logIn() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_account)).setText("demo");
        ((EditText) login.findViewById(R.id.login_password)).setText("123456");
        login.findViewById(R.id.login_submit).performClick();
        // Login finishes once the global user has an id. Later requests rely on that user.
        waitFor(() -> GlobalData.getUser().id != null);
    }

    /** Logs in, then starts the screen with the extras DeviceListAdapter's track button puts. */
    private void open() {
        logIn();
        Bundle b = new Bundle();
        b.putString("imei", IMEI);
        b.putString("devicename", "Zhang Wei-粤B·A1234");
        b.putString("speedType", "0");
        b.putString("ActivationFlag", "1");
        b.putString("ExpireFlag", "1");
        // An empty device list is enough for the track screen.
        b.putSerializable("arraylist", new ArrayList<Device>());
        b.putSerializable("userid", GlobalData.getUser().id);
        track = Robolectric.buildActivity(DeviceTrackActivity.class, new Intent().putExtras(b)).setup().get();
        // The screen opens on today, so it is ready once route_info starts with today's midnight.
        waitFor(() -> info().startsWith(day(daysAgo(0))));
    }

    private String info() {
        return ((TextView) track.findViewById(R.id.route_info)).getText().toString();
    }

    private RadioButton dayButton(Calendar c) {
        // Each day's radio button is tagged with tag(), so it is looked up by tag inside the
        // pager.
        return (RadioButton) track.findViewById(R.id.view_pager).findViewWithTag(tag(c));
    }

    /** Waits until the day is loaded, and returns its point count. */
    private int loaded(Calendar c) {
        waitFor(() -> info().startsWith(day(c)));
        // route_info must end in ": N points". replaceAll keeps only N, and if the text has
        // another shape, parseInt throws.
        return Integer.parseInt(info().replaceAll(".*: (\\d+) points", "$1"));
    }

    /** The track's red pixels on the map: {count, width, height} of their box; and a PNG of the screen. */
    private int[] redLine(String png) throws Exception {
        // The whole window is drawn into a bitmap, and a PNG of it is written under target/screens
        // so the screen can be inspected.
        View decor = track.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + png + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        int[] at = new int[2];
        View map = track.findViewById(R.id.map);
        map.getLocationInWindow(at);
        int n = 0, x0 = Integer.MAX_VALUE, x1 = 0, y0 = Integer.MAX_VALUE, y1 = 0;
        for (int y = at[1]; y < at[1] + map.getHeight(); y++) {
            for (int x = at[0]; x < at[0] + map.getWidth(); x++) {
                // Only fully opaque pure red counts, so blended edge pixels of the line are not
                // counted.
                if (bitmap.getPixel(x, y) == 0xFFFF0000) {
                    n++;
                    x0 = Math.min(x0, x);
                    x1 = Math.max(x1, x);
                    y0 = Math.min(y0, y);
                    y1 = Math.max(y1, y);
                }
            }
        }
        // With no red pixels, x0 and y0 stay at Integer.MAX_VALUE, so width and height mean
        // nothing and only the count should be read.
        return new int[]{n, x1 - x0, y1 - y0};
    }

    @Test
    public void opensOnTodayAndFitsItsLine() throws Exception {
        open();
        assertTrue(dayButton(daysAgo(0)).isChecked());
        // Only in the first minutes after midnight has today fewer than two points.
        Assume.assumeTrue(loaded(daysAgo(0)) >= 2);
        int[] red = redLine("track-today");
        View map = track.findViewById(R.id.map);
        assertTrue(red[0] > 0);
        // The line counts as fitted when it spans more than a third of the map's width or height.
        assertTrue("fitted", red[1] > map.getWidth() / 3 || red[2] > map.getHeight() / 3);
    }

    @Test
    public void anotherDayEmptyDayAndRecently() throws Exception {
        open();
        dayButton(daysAgo(1)).performClick();
        // Yesterday holds more than 50 points.
        assertTrue(loaded(daysAgo(1)) > 50);
        assertTrue(redLine("track-yesterday")[0] > 0);

        // The calendar jump to a day before the server's track: the strip moves there, no line.
        track.findViewById(R.id.calendar_icon).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar empty = daysAgo(20);
        picker.updateDate(empty.get(Calendar.YEAR), empty.get(Calendar.MONTH), empty.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Twenty days back the server returns no points, so the count is 0.
        assertEquals(0, loaded(empty));
        // The strip jumps to the picked day and checks it.
        assertTrue(dayButton(empty).isChecked());
        assertEquals(0, redLine("track-empty")[0]);

        RadioButton recently = (RadioButton) track.findViewById(R.id.calendar_recently);
        recently.performClick();
        waitFor(() -> !info().startsWith(day(empty)));
        // "recently" unchecks the day button and loads a window from yesterday to today.
        assertFalse(dayButton(empty).isChecked());
        assertTrue(info(), info().matches(String.format(Locale.US, "%tF .* – %tF .*", daysAgo(1), daysAgo(0))));
        assertTrue(redLine("track-recent")[0] > 0);
    }

    @Test
    public void detailListsTheWindowFiftyAPage() {
        open();
        dayButton(daysAgo(1)).performClick();
        int points = loaded(daysAgo(1));
        track.findViewById(R.id.route_detail).performClick();
        // The detail button passes the loaded window: the IMEI and yesterday's midnight as start.
        Intent intent = shadowOf(track).getNextStartedActivity();
        assertEquals(IMEI, intent.getStringExtra("EXTRA_ACTIVITY"));
        assertEquals(day(daysAgo(1)), intent.getStringExtra("EXTRA_ACTIVITY1"));
        TraceDetailActivity detail = Robolectric.buildActivity(TraceDetailActivity.class, intent).setup().get();
        PullToRefreshListView refresh = (PullToRefreshListView) detail.findViewById(R.id.trace_lv);
        ListView list = refresh.getRefreshableView();
        // The first page holds 50 points.
        waitFor(() -> list.getCount() == 50);
        while (list.getCount() < points) {
            int before = list.getCount();
            list.setSelection(before - 1);
            settle(100);
            // State 0 is SCROLL_STATE_IDLE. Reporting it with the last row shown asks for the next
            // page.
            detail.onScrollStateChanged(list, 0);
            waitFor(() -> list.getCount() > before);
            // Each page adds at most 50 rows, until the count equals the points on the track
            // screen.
            assertTrue(list.getCount() - before <= 50);
        }
        assertEquals(points, list.getCount());
        // A pull-up at the end of the last page: no more.
        ShadowToast.reset();
        list.setSelection(points - 1);
        settle(100);
        long t = SystemClock.uptimeMillis();
        float x = refresh.getWidth() / 2f, y = refresh.getHeight() * 0.8f;
        // The drag is made by hand: a down, then moves up by 60, 400 and 800 pixels, all with the
        // same event time.
        for (float dy : new float[]{0, -60, -400, -800}) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, dy == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y + dy, 0));
        }
        // Releasing after the drag at the last row triggers a load that finds nothing more.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y - 800, 0));
        waitFor(() -> "No more data".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void stripHoldsTodayBackFiveWholeMonths() {
        open();
        // With "recently" on, paging only shows the days.
        track.findViewById(R.id.calendar_recently).performClick();
        ViewPager pager = (ViewPager) track.findViewById(R.id.view_pager);
        TextView title = (TextView) track.findViewById(R.id.calendar_title);
        List<String> shown = new ArrayList<String>();
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page, false);
            // Each page's RadioGroup has its page index as its view id.
            RadioGroup group = (RadioGroup) pager.findViewById(page);
            // The title shows the month of the page's first tagged day: the middle part of its
            // tag.
            assertEquals(((String) group.getChildAt(0).getTag()).split("-")[1], title.getText().toString());
            for (int i = 0; i < group.getChildCount(); i++) {
                View b = group.getChildAt(i);
                // Every tagged button is shown, and every untagged one is hidden.
                assertEquals(b.getTag() != null, b.getVisibility() == View.VISIBLE);
                if (b.getTag() != null) shown.add((String) b.getTag());
            }
        }
        List<String> expected = new ArrayList<String>();
        Calendar first = daysAgo(0);
        first.add(Calendar.MONTH, -5);
        first.set(Calendar.DAY_OF_MONTH, 1);
        // The expected tags run from today back to the first day of the month five months ago,
        // newest first, the same order as the pages and their buttons.
        for (Calendar c = daysAgo(0); !c.before(first); c.add(Calendar.DAY_OF_MONTH, -1)) {
            expected.add(tag(c));
        }
        assertEquals(expected, shown);
    }
}
