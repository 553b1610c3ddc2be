package com.fennovel.map.listener;

import com.fennovel.map.MyMarker;

/** A tap on a marker; return true when the click is consumed. */
public interface OnMarkerClickListener {
    boolean onMarkerClick(MyMarker marker);
}
