// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.PolylineOptions.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions extends OverlayOptions {
    private final List<LatLng> mPoints = new ArrayList<LatLng>();
    private int mColor = 0xFF000000;
    private int mWidth = 5;

    /**
     * Null or fewer than two points pass here; Baidu throws.
     */
    public PolylineOptions points(List<LatLng> points) {
        mPoints.clear();
        if (points != null)
            mPoints.addAll(points);
        return this;
    }

    public PolylineOptions color(int color) {
        mColor = color;
        return this;
    }

    public PolylineOptions width(int width) {
        mWidth = width;
        return this;
    }

    @Override
    public Overlay createOverlay() {
        Polyline polyline = new Polyline();
        polyline.setColor(mColor);
        polyline.setWidth(mWidth);
        polyline.setPoints(mPoints);
        return polyline;
    }
}
