package com.fennovel.map;

/** Camera change passed to OnMapStatusChangeCallBack (the app reads nothing from it). */
public class MapChange {
    /**
     * Package-private, so only code in this package creates instances.
     */
    MapChange() {
    }
}
