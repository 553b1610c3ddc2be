package com.fennovel.map.listener;

/** Called once the map has been laid out and drawn for the first time. */
public interface OnMapLoadedCallback {
    /**
     * Work that needs the map's final size belongs here, not in onMapReady.
     */
    void onMapLoaded();
}
