package com.fennovel.app.entitys;

import java.util.ArrayList;

/**
 * Reply of GetOrganizeForDevList: the organisations (groups) of the device list and the counts of
 * the status tabs.
 */
public class DevListData {
    /**
     * This has no default and is null when the reply lacks it. total is taken as sent, not summed
     * here.
     */
    public ArrayList<DevListOrganize> orgList;
    public int onlineNum;   // online devices
    public int offlineNum;  // offline devices
    public int inActiveNum; // not activated (unbound) devices
    public int total;       // all devices
}
