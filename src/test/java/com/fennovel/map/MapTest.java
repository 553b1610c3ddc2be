/*
 * Robolectric tests of the com.fennovel.map wrapper: its projection and visible bounds, the fit
 * done by MapUtil.setLatLngBounds, and the GPS/Baidu conversions of MyLatLng. setUp creates the
 * Map inside a FrameLayout. The view gets no size until a test calls layout(), so each test
 * chooses whether its map calls come before or after the view is sized. Screen points are compared
 * with a tolerance of one pixel.
 */
package com.fennovel.map;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLngBounds;
import com.fennovel.app.common.MapUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** What HomeFragment reads from the map for GetCarList, and the fit of MapUtil.setLatLngBounds. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
    /**
     * Fixed view size in pixels; the corner checks below expect the visible bounds to land on
     * exactly (W, 0) and (0, H).
     */
    private static final int W = 480, H = 800;
    private Map map;
    private FrameLayout container;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        map = new Map();
        assertNotNull(map.getMap(activity, container, null));
    }

    /**
     * Runs the measure and layout pass by hand with EXACTLY specs, so the container, and the map
     * view inside it, come out at W×H.
     */
    private void layout() {
        container.measure(View.MeasureSpec.makeMeasureSpec(W, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(H, View.MeasureSpec.EXACTLY));
        container.layout(0, 0, W, H);
    }

    /**
     * Each coordinate may be off by one pixel, which allows for rounding when double map
     * coordinates become integer screen points.
     */
    private static void assertPoint(int x, int y, Point p) {
        assertTrue("expected (" + x + "," + y + ") got " + p, Math.abs(p.x - x) <= 1 && Math.abs(p.y - y) <= 1);
    }

    @Test
    public void projectionAndVisibleBoundsFollowTheCamera() {
        // HomeFragment skips GetCarList while the view has no size.
        assertNull(map.getProjection().mProjection);
        // Lay out before moving the camera; the projection checks below need the view's size.
        layout();
        MyLatLng center = new MyLatLng(31.23, 121.47);
        map.location(center);
        map.setZoom(12);

        MyProjection projection = map.getProjection();
        assertNotNull(projection.mProjection);
        // The camera centre must project to the middle of the view: (240, 400).
        assertPoint(W / 2, H / 2, projection.toScreenLocation(center));
        // Round trip: a pixel taken to map coordinates and back must come out at the same pixel,
        // within tolerance.
        MyLatLng under = projection.fromScreenLocation(new Point(100, 650));
        assertPoint(100, 650, projection.toScreenLocation(under));

        // The visible bounds must enclose the centre, and their corners must project to the
        // top-right (480, 0) and bottom-left (0, 800) of the view.
        LatLngBounds bounds = map.getLatLngBounds().mLatLngBounds;
        assertTrue(bounds.northeast.latitude > center.latitude && center.latitude > bounds.southwest.latitude);
        assertTrue(bounds.northeast.longitude > center.longitude && center.longitude > bounds.southwest.longitude);
        assertPoint(W, 0, projection.toScreenLocation(new MyLatLng(bounds.northeast)));
        assertPoint(0, H, projection.toScreenLocation(new MyLatLng(bounds.southwest)));
    }

    @Test
    public void setLatLngBoundsShowsEveryPointTightly() {
        // The list holds a null entry: the fit must not fail on it, and only the first three
        // points are checked.
        List<MyLatLng> points = Arrays.asList(new MyLatLng(39.91, 116.40), new MyLatLng(31.23, 121.47),
                new MyLatLng(23.13, 113.26), null);
        // Asked before the view has a size: the fit waits for the layout.
        MapUtil.setLatLngBounds(points, map, true);
        // Only the layout triggers the pending fit; no map call is made between it and the reads
        // below.
        layout();

        MyProjection projection = map.getProjection();
        LatLngBounds bounds = map.getLatLngBounds().mLatLngBounds;
        // Minimums start at the far edge and maximums at zero, so the first point sets both.
        int minX = W, maxX = 0, minY = H, maxY = 0;
        // Each point must be on screen and inside the visible bounds. The spread collected here
        // feeds the tightness check after the loop: one more zoom level doubles screen distances,
        // so a spread over 240 px wide or 400 px high would no longer fit.
        for (MyLatLng p : points.subList(0, 3)) {
            Point s = projection.toScreenLocation(p);
            assertTrue(p + " at " + s, s.x >= 0 && s.x <= W && s.y >= 0 && s.y <= H);
            assertTrue(bounds.contains(p.mLatLng));
            minX = Math.min(minX, s.x);
            maxX = Math.max(maxX, s.x);
            minY = Math.min(minY, s.y);
            maxY = Math.max(maxY, s.y);
        }
        // One zoom level more would not fit them.
        assertTrue(maxX - minX > W / 2 || maxY - minY > H / 2);
    }

    @Test
    public void gpsAndBaiduConversionsRoundTrip() {
        MyLatLng gps = new MyLatLng(39.9087, 116.3975);
        // Both conversions take the point to convert as their argument.
        MyLatLng bd = gps.gpsConversion(gps);
        // Inside China the Baidu point lies a few hundred metres off (north-east near Beijing).
        assertTrue(bd.latitude - gps.latitude > 0.001 && bd.latitude - gps.latitude < 0.02);
        assertTrue(bd.longitude - gps.longitude > 0.001 && bd.longitude - gps.longitude < 0.02);
        MyLatLng back = bd.convertBaiduToGPS(bd);
        // Converting back must recover the GPS point within 1e-5 degrees, roughly a metre.
        assertEquals(gps.latitude, back.latitude, 1e-5);
        assertEquals(gps.longitude, back.longitude, 1e-5);

        // A point outside China must pass through both conversions unchanged, compared with a
        // delta of 0.
        MyLatLng paris = new MyLatLng(48.85, 2.35);
        assertEquals(48.85, paris.gpsConversion(paris).latitude, 0);
        assertEquals(2.35, paris.convertBaiduToGPS(paris).longitude, 0);
    }
}
