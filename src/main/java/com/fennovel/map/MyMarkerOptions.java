/*
 * Collects a marker's position and icon through chained setters that each return this builder;
 * anything not set stays null.
 */
package com.fennovel.map;

/** Builder for {@link Map#addMarker}: {@code new MyMarkerOptions().position(p).icon(d)}. */
public class MyMarkerOptions {
    MyLatLng position;
    MyBitmapDescriptor icon;

    public MyMarkerOptions position(MyLatLng position) {
        this.position = position;
        return this;
    }

    public MyMarkerOptions icon(MyBitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
