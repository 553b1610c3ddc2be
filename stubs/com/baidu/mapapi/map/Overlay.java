// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.Overlay (base of everything drawn on
// the map). The change listener is how the stand-in map learns that it has to redraw.
package com.baidu.mapapi.map;

public abstract class Overlay {
    public interface OnChangeListener {
        void onOverlayChanged(Overlay overlay);

        void onOverlayRemoved(Overlay overlay);
    }

    private OnChangeListener mListener;
    private boolean mRemoved;

    public void setOnChangeListener(OnChangeListener listener) {
        mListener = listener;
    }

    protected void notifyChanged() {
        if (mListener != null && !mRemoved)
            mListener.onOverlayChanged(this);
    }

    public void remove() {
        if (mRemoved)
            return;
        mRemoved = true;
        if (mListener != null)
            mListener.onOverlayRemoved(this);
    }
}
