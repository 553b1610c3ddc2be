package com.fennovel.map.listener;

/** Result of a reverse geocode: never null, "" when no address was found. Main thread. */
public interface OnGetAddressCallback {
    /**
     * Callers can check isEmpty() instead of testing for null.
     */
    void onGetAddress(String address);
}
