// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.Polyline (a line through points, in
// map coordinates).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class Polyline extends Overlay {
    private final List<LatLng> mPoints = new ArrayList<LatLng>();
    private int mColor = 0xFF000000;
    private int mWidth = 5;

    /**
     * Null or short lists pass here; Baidu throws.
     */
    public void setPoints(List<LatLng> points) {
        mPoints.clear();
        if (points != null)
            mPoints.addAll(points);
        notifyChanged();
    }

    public List<LatLng> getPoints() {
        return new ArrayList<LatLng>(mPoints);
    }

    public void setColor(int color) {
        mColor = color;
        notifyChanged();
    }

    public int getColor() {
        return mColor;
    }

    public void setWidth(int width) {
        mWidth = width;
        notifyChanged();
    }

    public int getWidth() {
        return mWidth;
    }
}
