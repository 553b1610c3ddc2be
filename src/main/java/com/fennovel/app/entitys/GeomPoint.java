package com.fennovel.app.entitys;

import java.io.Serializable;

/**
 * A corner of a polygon fence, or a circle fence's centre (GEOBean.points).
 */
public class GeomPoint implements Serializable {
    /**
     * A fixed value keeps serialized instances readable after fields are added.
     */
    private static final long serialVersionUID = 1L;
}
