package com.fennovel.map.listener;

import com.fennovel.map.MapChange;

/** Camera changes: start, every step, finish. Called on the main thread. */
public interface OnMapStatusChangeCallBack {
    /**
     * Each camera move gives one start, zero or more steps, then one finish.
     */
    void onMapStatusChangeStart(MapChange mapChange);

    void onMapStatusChange(MapChange mapChange);

    void onMapStatusChangeFinish(MapChange mapChange);
}
