package com.fennovel.map;

/** Camera state passed to OnMapStatusChangeCallBack. */
public class MapChange {
    /** Camera centre, in map coordinates. */
    public final MyLatLng target;
    public final float zoom;
    /** True when the change comes from a touch gesture. */
    public final boolean byGesture;

    MapChange(MyLatLng target, float zoom, boolean byGesture) {
        this.target = target;
        this.zoom = zoom;
        this.byGesture = byGesture;
    }
}
