package com.fennovel.map;

import com.baidu.mapapi.model.LatLngBounds;

/** The visible region of the map, as returned by {@link Map#getLatLngBounds()}. */
public class MyLatLngBounds {
    public LatLngBounds mLatLngBounds;

    /**
     * Keeps the given bounds object itself.
     */
    public MyLatLngBounds(LatLngBounds bounds) {
        mLatLngBounds = bounds;
    }
}
