// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.Projection. Here it is a plain
// snapshot of the camera (centre, zoom) and the map view size; the Web Mercator arithmetic lives in
// com.fennovel.map.MyProjection.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Projection {
    public final LatLng center;
    public final float zoom;
    public final int width;
    public final int height;

    public Projection(LatLng center, float zoom, int width, int height) {
        this.center = center;
        this.zoom = zoom;
        this.width = width;
        this.height = height;
    }
}
