/*
 * Serializable fence definition: id, name, map and shape type, radius, scale, address, boundary
 * points and the devices configured for it.
 */
package com.fennovel.app.entitys;

import java.io.Serializable;
import java.util.List;

public class GEOBean implements Serializable {
    public String mapType;
    public String type;
    public String fenceId;
    public String fenName;
    public double radius;

    public String scale;
    public String addr;


    public List<GeomPoint> points;


    public List<SignDevice> configureList;
}
