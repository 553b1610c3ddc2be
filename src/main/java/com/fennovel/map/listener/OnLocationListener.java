package com.fennovel.map.listener;

import com.fennovel.map.MyLatLng;

/** A position of the phone in map coordinates, with its address ("" when unknown). Main thread. */
public interface OnLocationListener {
    /**
     * From MyLocation, address equals location.address, and location is in BD-09.
     */
    void onLocationResult(MyLatLng location, String address);
}
