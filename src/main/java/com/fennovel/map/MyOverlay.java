package com.fennovel.map;

import com.baidu.mapapi.map.Overlay;

/** An overlay added to the map by {@link MyOverlayManager}; mOverlay is the SDK overlay (e.g. a Polyline). */
public class MyOverlay {
    public Overlay mOverlay;
    public MyOverlayOptions mOptions;

    public MyOverlay(Overlay overlay, MyOverlayOptions options) {
        mOverlay = overlay;
        mOptions = options;
    }

    public void remove() {
        if (mOverlay != null)
            mOverlay.remove();
    }
}
