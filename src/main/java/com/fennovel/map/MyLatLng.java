package com.fennovel.map;

import com.baidu.mapapi.model.LatLng;

/**
 * A point. The map works in Baidu coordinates (BD-09); devices report GPS (WGS-84), which
 * {@link #gpsConversion} turns into map coordinates and {@link #convertBaiduToGPS} back.
 */
public class MyLatLng {
    public double latitude;
    public double longitude;
    /** Address of the point, when known (set after a location fix). */
    public String address;
    /** The same point as the SDK type (Parcelable). */
    public LatLng mLatLng;

    public MyLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        // Built once here; later writes to latitude or longitude do not change mLatLng.
        this.mLatLng = new LatLng(latitude, longitude);
    }

    public MyLatLng(LatLng latLng) {
        // latLng must not be null.
        this(latLng.latitude, latLng.longitude);
    }

    /** @return a new point: the GPS (WGS-84) point p in map (BD-09) coordinates; null for null. */
    public MyLatLng gpsConversion(MyLatLng p) {
        if (p == null)
            return null;
        // The result is read as {lat, lng}.
        double[] bd = CoordConverter.wgs84ToBd09(p.latitude, p.longitude);
        MyLatLng result = new MyLatLng(bd[0], bd[1]);
        result.address = p.address;
        return result;
    }

    /** @return a new point: the map (BD-09) point p in GPS (WGS-84) coordinates; null for null. */
    public MyLatLng convertBaiduToGPS(MyLatLng p) {
        if (p == null)
            return null;
        double[] wgs = CoordConverter.bd09ToWgs84(p.latitude, p.longitude);
        MyLatLng result = new MyLatLng(wgs[0], wgs[1]);
        result.address = p.address;
        return result;
    }

    @Override
    public String toString() {
        return "MyLatLng(" + latitude + ", " + longitude + ")";
    }
}
