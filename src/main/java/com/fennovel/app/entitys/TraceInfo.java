package com.fennovel.app.entitys;

import java.io.Serializable;

/**
 * One track point of the track detail list (TrackPointByTime). Its JSON keys are Track's, so one
 * reply serves both: gpsTime is the point's time, addr its address.
 */
public class TraceInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String gpsTime = "";
    public String addr = "";
    /**
     * These are 0 when the reply carries no coordinates.
     */
    public double lat;
    public double lng;

    /**
     * The fields are public and may be set to null; both getters give "" instead.
     */
    public String getTime() {
        return gpsTime == null ? "" : gpsTime;
    }

    public String getAddress() {
        return addr == null ? "" : addr;
    }
}
