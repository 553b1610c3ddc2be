package com.fennovel.app.common;

import com.fennovel.map.Map;
import com.fennovel.map.MyLatLng;

import java.util.List;

/**
 * Map helpers.
 */
public class MapUtil {

    /**
     * Moves the map's camera so that every point of the list is visible: the zoom is the largest
     * at which all of them fit, and the centre is the middle of their bounds.
     *
     * @param list    points in map coordinates (null entries are skipped)
     * @param map     the map; nothing happens without a map view
     * @param animate whether the move may be animated (this map moves at once)
     */
    public static void setLatLngBounds(List<MyLatLng> list, Map map, boolean animate) {
        // With an empty list, no map, or no map view, the camera stays where it is. The animate
        // flag is not passed to zoomToSpan.
        if (list == null || list.isEmpty() || map == null || map.isNull())
            return;
        map.zoomToSpan(list);
    }
}
