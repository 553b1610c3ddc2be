package com.fennovel.map;

/**
 * A camera move for {@link Map#animateCamera}. Built with the instance factories, e.g.
 * {@code new MyCameraUpdate().newLatLng(p)}. A NaN zoom keeps the current zoom; a null target
 * keeps the current centre.
 */
public class MyCameraUpdate {
    MyLatLng target;
    float zoom = Float.NaN;

    /** @return an update that moves the centre to p. */
    public MyCameraUpdate newLatLng(MyLatLng p) {
        MyCameraUpdate u = new MyCameraUpdate();
        u.target = p;
        return u;
    }

    /** @return an update that moves the centre to p at a zoom level. */
    public MyCameraUpdate newLatLngZoom(MyLatLng p, float zoom) {
        MyCameraUpdate u = newLatLng(p);
        u.zoom = zoom;
        return u;
    }

    /** @return an update that changes only the zoom level. */
    public MyCameraUpdate zoomTo(float zoom) {
        MyCameraUpdate u = new MyCameraUpdate();
        u.zoom = zoom;
        return u;
    }
}
