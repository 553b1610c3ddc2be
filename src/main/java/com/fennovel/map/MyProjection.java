package com.fennovel.map;

import android.graphics.Point;

import com.baidu.mapapi.map.Projection;

/**
 * Screen point &lt;-&gt; map coordinate for the camera at the time {@link Map#getProjection()} was
 * called. {@link #mProjection} is null while the map view has no size yet.
 */
public class MyProjection {
    public Projection mProjection;

    public MyProjection(Projection projection) {
        mProjection = projection;
    }

    /** @return the screen point of p (a new Point the caller may change); (0,0) without projection. */
    public Point toScreenLocation(MyLatLng p) {
        // (0,0) is also a real top-left point, so a missing projection cannot be told from a point
        // there.
        if (mProjection == null || p == null)
            return new Point();
        double[] s = Mercator.toScreen(p.latitude, p.longitude, mProjection.center.latitude,
                mProjection.center.longitude, mProjection.zoom, mProjection.width, mProjection.height);
        // Rounded to whole pixels. Off-screen points give negative values or values past the view
        // size.
        return new Point((int) Math.round(s[0]), (int) Math.round(s[1]));
    }

    /** @return the map point under a screen point; the camera centre's point is (w/2, h/2). */
    public MyLatLng fromScreenLocation(Point point) {
        if (mProjection == null)
            return null;
        // A null point reads as the screen centre.
        if (point == null)
            return new MyLatLng(mProjection.center.latitude, mProjection.center.longitude);
        double[] ll = Mercator.fromScreen(point.x, point.y, mProjection.center.latitude,
                mProjection.center.longitude, mProjection.zoom, mProjection.width, mProjection.height);
        // Latitude stays within the Mercator clamp and longitude within -180..180.
        return new MyLatLng(ll[0], ll[1]);
    }
}
