package com.fennovel.map;

import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/** Wraps an SDK polyline that is on the map. */
public class MyPolyline {
    public final Polyline mPolyline;

    public MyPolyline(Polyline polyline) {
        mPolyline = polyline;
    }

    /** Replaces the line's points (map coordinates); the map redraws. */
    public void setPoints(List<MyLatLng> points) {
        if (mPolyline == null)
            return;
        // A null list clears the line, and null entries are dropped.
        List<LatLng> list = new ArrayList<LatLng>();
        if (points != null)
            for (MyLatLng p : points)
                if (p != null)
                    list.add(new LatLng(p.latitude, p.longitude));
        // Replaces all points at once; they are not appended.
        mPolyline.setPoints(list);
    }

    public void remove() {
        if (mPolyline != null)
            mPolyline.remove();
    }
}
