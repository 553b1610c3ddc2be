package com.fennovel.map.listener;

/** Called once the map view exists (after Map.getMap has returned). */
public interface OnMapReadyCallback {
    /**
     * The view may not be laid out yet, so a projection may be missing.
     */
    void onMapReady();
}
