package com.fennovel.map;

import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.fennovel.map.listener.OnMarkerClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages a group of overlays on a {@link Map}, like the Baidu demo's OverlayManager: subclasses
 * describe the overlays in {@link #getOverlayOptions()}, {@link #addToMap()} puts them on the map
 * (filling {@link #mOverlayList}), {@link #removeFromMap()} takes them off.
 */
public abstract class MyOverlayManager implements OnMarkerClickListener {
    protected final Map mMap;
    protected final List<MyOverlay> mOverlayList = new ArrayList<MyOverlay>();

    public MyOverlayManager(Map map) {
        mMap = map;
    }

    public abstract List<MyOverlayOptions> getOverlayOptions();

    @Override
    public abstract boolean onMarkerClick(MyMarker marker);

    public abstract boolean onPolylineClick(Polyline polyline);

    /** Removes this manager's overlays, then adds those of {@link #getOverlayOptions()}. */
    public final void addToMap() {
        if (mMap == null)
            return;
        // Clearing first means calling addToMap again replaces the overlays instead of doubling
        // them.
        removeFromMap();
        List<MyOverlayOptions> options = getOverlayOptions();
        // With null options the manager ends with no overlays on the map.
        if (options == null)
            return;
        for (MyOverlayOptions option : options) {
            MyOverlay overlay = mMap.addOverlay(option);
            // Overlays the map did not add are not tracked, so removeFromMap skips them.
            if (overlay != null)
                mOverlayList.add(overlay);
        }
    }

    public final void removeFromMap() {
        for (MyOverlay overlay : mOverlayList)
            overlay.remove();
        // Cleared so later removals and zoomToSpan do not see removed overlays.
        mOverlayList.clear();
    }

    /** Moves the camera so that every point of this manager's polylines is visible. */
    public void zoomToSpan() {
        if (mMap == null)
            return;
        List<MyLatLng> points = new ArrayList<MyLatLng>();
        // Only polylines count; other overlays are ignored. With none, zoomToSpan gets an empty
        // list.
        for (MyOverlay overlay : mOverlayList)
            if (overlay.mOverlay instanceof Polyline)
                for (LatLng p : ((Polyline) overlay.mOverlay).getPoints())
                    points.add(new MyLatLng(p.latitude, p.longitude));
        mMap.zoomToSpan(points);
    }
}
