package com.fennovel.map;

/** A filled circle of a radius in metres around a point (the LBS accuracy circle). */
public class MyCircleOverlay {
    private Map mMap;
    final MyLatLng center;
    final double radiusMeters;
    final int fillColor;
    final int strokeColor;

    /**
     * mMap is the map told about removal.
     */
    MyCircleOverlay(Map map, MyLatLng center, double radiusMeters, int fillColor, int strokeColor) {
        mMap = map;
        this.center = center;
        this.radiusMeters = radiusMeters;
        this.fillColor = fillColor;
        this.strokeColor = strokeColor;
    }

    /** Takes the circle off the map; calling it again does nothing. */
    public void remove() {
        if (mMap != null)
            mMap.removeCircle(this);
        // Clearing mMap makes later calls do nothing.
        mMap = null;
    }
}
