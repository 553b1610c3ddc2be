package com.fennovel.map;

/**
 * A camera move for {@link Map#animateCamera}, built with {@code new MyCameraUpdate().newLatLng(p)};
 * a null target keeps the current centre.
 */
public class MyCameraUpdate {
    MyLatLng target;

    /** @return an update that moves the centre to p. */
    public MyCameraUpdate newLatLng(MyLatLng p) {
        MyCameraUpdate u = new MyCameraUpdate();
        u.target = p;
        return u;
    }
}
