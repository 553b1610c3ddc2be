package com.fennovel.map;

import com.baidu.mapapi.map.Overlay;

/** An overlay added to the map by {@link MyOverlayManager}; mOverlay is the SDK overlay (e.g. a Polyline). */
public class MyOverlay {
    public Overlay mOverlay;

    public MyOverlay(Overlay overlay) {
        mOverlay = overlay;
    }

    /**
     * Does nothing when no SDK overlay is wrapped.
     */
    public void remove() {
        if (mOverlay != null)
            mOverlay.remove();
    }
}
