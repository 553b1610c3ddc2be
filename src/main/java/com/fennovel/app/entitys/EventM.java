/*
 * Holds empty marker classes; DeviceSortE carries no data, so its type alone is the event.
 */
package com.fennovel.app.entitys;

public class EventM {
    //设备排序
    public static final class DeviceSortE {
    }
}
