/*
 * Draws one red polyline, 5 wide, on the map through the points given to refresh.
 * getOverlayOptions builds that line's options from mPointsLine, and it is the only overlay option
 * returned. refresh replaces the points. Once an overlay exists, it wraps the first overlay as a
 * Polyline and sets the points, so the line on the map changes in place. Marker and polyline
 * clicks return false.
 */
package com.fennovel.app.modules.device;

import android.content.Context;
import android.graphics.Color;

import com.baidu.mapapi.map.Polyline;
import com.fennovel.map.Map;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.MyMarker;
import com.fennovel.map.MyOverlayManager;
import com.fennovel.map.MyOverlayOptions;
import com.fennovel.map.MyPolyline;
import com.fennovel.map.MyPolylineOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeviceLocationLineManager extends MyOverlayManager {
    /**
     * 点集合,就是要组成线的那些点
     */
    private List<MyLatLng> mPointsLine = new ArrayList<>();
    /**
     * 画线的对象
     */
    private MyPolyline mLineOverlay;
    /**
     * 轨迹颜色
     */
    private final int mTrackColor = Color.parseColor("#FF0000");


    public DeviceLocationLineManager(Context mContext, Map mapFragment) {
        super(mapFragment);
    }

    @Override
    public List<MyOverlayOptions> getOverlayOptions() {
        List<MyOverlayOptions> overlayOptions = new ArrayList<>();
        MyPolylineOptions mTrackLineOpt = new MyPolylineOptions().width(5).color(mTrackColor).addAll(mPointsLine);
        overlayOptions.add(new MyOverlayOptions(mTrackLineOpt.getPolylineOptions()));
        return overlayOptions;
    }

    @Override
    public boolean onMarkerClick(MyMarker marker) {
        return false;
    }

    @Override
    public boolean onPolylineClick(Polyline polyline) {
        return false;
    }


    /**
     * 重新刷新地图路线
     */
    public void refresh(MyLatLng... points) {
        // New points replace the old ones rather than being added to them.
        if (!mPointsLine.isEmpty()) {
            mPointsLine.clear();
        }
        // 存储轨迹点用于画线
        mPointsLine.addAll(Arrays.asList(points));
        // Before any overlay has been added, the points are only stored, and getOverlayOptions
        // draws them later.
        if (!mOverlayList.isEmpty()) {
            mLineOverlay = new MyPolyline((Polyline) mOverlayList.get(0).mOverlay);
            // 画线
            mLineOverlay.setPoints(mPointsLine);
        }
    }
}
