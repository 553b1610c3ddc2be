package com.fennovel.app.modules.device.listener;

/**
 * Asked by DeviceListAdapter for the next page of a group's devices.
 */
public interface LoadMoreListener {

    /**
     * groupPosition is the group to extend, and pageNo is the page to fetch next.
     */
    void onLoad(int groupPosition, int pageNo);
}
