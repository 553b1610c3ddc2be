// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.OverlayOptions (description of an
// overlay before it is added to the map).
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    /** Builds the overlay these options describe. */
    public abstract Overlay createOverlay();
}
