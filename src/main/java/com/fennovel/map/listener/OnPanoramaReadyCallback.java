package com.fennovel.map.listener;

/** Street view events (same methods as the Baidu PanoramaViewListener). */
public interface OnPanoramaReadyCallback {
    void onLoadPanoramaBegin();

    void onLoadPanoramaEnd(String panoramaId);

    void onLoadPanoramaError(String error);

    void onDescriptionLoadEnd(String description);

    /**
     * type is passed on as the panorama view reports it.
     */
    void onMessage(String message, int type);

    void onCustomMarkerClick(String key);

    void onMoveStart();

    void onMoveEnd();
}
