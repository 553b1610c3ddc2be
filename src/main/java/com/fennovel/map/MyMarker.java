package com.fennovel.map;

import android.graphics.Bitmap;
import android.os.Bundle;

/**
 * A marker on the map: an icon whose bottom centre sits on its position. Markers raised with
 * {@link #setToTop()} are drawn (and hit-tested) above the others.
 */
public class MyMarker {
    /**
     * transient keeps these out of serialized forms for serializers that honour the keyword.
     */
    private transient Map mMap;
    private MyLatLng mPosition;
    private transient Bitmap mIcon;
    private float mAlpha = 1f;
    private boolean mToTop;
    private transient Bundle mExtraInfo = new Bundle();
    /** Fraction of the icon height above the position (1 = bottom centre on the point). */
    float anchorY = 1f;

    MyMarker(Map map, MyLatLng position, Bitmap icon) {
        mMap = map;
        mPosition = position;
        mIcon = icon;
    }

    public MyLatLng getPosition() {
        return mPosition;
    }

    public void setPosition(MyLatLng position) {
        // A null position is ignored; the marker stays where it was.
        if (position == null)
            return;
        mPosition = position;
        changed();
    }

    public void setIcon(MyBitmapDescriptor icon) {
        // A null descriptor, or one whose view had no size, leaves the marker without an icon.
        mIcon = icon == null ? null : icon.getBitmap();
        changed();
    }

    Bitmap getIconBitmap() {
        return mIcon;
    }

    /** @param alpha 0 (transparent) .. 1 (opaque) */
    public void setAlpha(float alpha) {
        // Clamped: 1.5 becomes 1 and -0.2 becomes 0.
        mAlpha = Math.max(0f, Math.min(1f, alpha));
        changed();
    }

    public float getAlpha() {
        return mAlpha;
    }

    public void setToTop() {
        mToTop = true;
        changed();
    }

    public void removeToTop() {
        mToTop = false;
        changed();
    }

    public boolean isToTop() {
        return mToTop;
    }

    /** The bundle is kept as given; a null bundle is replaced by an empty one. */
    public void setExtraInfo(Bundle extraInfo) {
        // The bundle is held as the caller's object.
        mExtraInfo = extraInfo == null ? new Bundle() : extraInfo;
    }

    /** @return never null. */
    public Bundle getExtraInfo() {
        return mExtraInfo;
    }

    public void remove() {
        if (mMap != null)
            mMap.removeMarker(this);
        // After removal, setters no longer redraw the map, and a second remove does nothing.
        mMap = null;
    }

    private void changed() {
        // Any change redraws the whole map.
        if (mMap != null)
            mMap.invalidate();
    }
}
