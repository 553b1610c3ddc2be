package com.fennovel.map;

import com.baidu.mapapi.map.OverlayOptions;

/** Wraps SDK overlay options (e.g. from {@link MyPolylineOptions#getPolylineOptions()}). */
public class MyOverlayOptions {
    public final OverlayOptions mOverlayOptions;

    /**
     * Keeps the given options object itself.
     */
    public MyOverlayOptions(OverlayOptions options) {
        mOverlayOptions = options;
    }
}
