/*
 * Accumulates a width, a colour and points into one SDK PolylineOptions, which getPolylineOptions
 * hands out; each setter returns this builder, so calls can be chained in any order.
 */
package com.fennovel.map;

import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/** Builder of a polyline: {@code new MyPolylineOptions().width(5).color(c).addAll(points)}. */
public class MyPolylineOptions {
    private final PolylineOptions mOptions = new PolylineOptions();
    private final List<LatLng> mPoints = new ArrayList<LatLng>();

    public MyPolylineOptions width(int width) {
        mOptions.width(width);
        return this;
    }

    public MyPolylineOptions color(int color) {
        mOptions.color(color);
        return this;
    }

    /** Appends the points (map coordinates); null entries are skipped. */
    public MyPolylineOptions addAll(List<MyLatLng> points) {
        if (points != null)
            for (MyLatLng p : points)
                if (p != null)
                    mPoints.add(new LatLng(p.latitude, p.longitude));
        // Passes the whole accumulated list, not just this call's points, so addAll([a, b])
        // followed by addAll([c]) describes the line a, b, c.
        mOptions.points(mPoints);
        return this;
    }

    public PolylineOptions getPolylineOptions() {
        return mOptions;
    }
}
