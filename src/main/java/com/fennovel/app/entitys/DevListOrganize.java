/*
 * Describes one organization's group of devices, with counts received as strings. The paging
 * helpers turn those counts into a page total at 100 devices per page.
 */
package com.fennovel.app.entitys;

import android.text.TextUtils;

import com.fennovel.app.common.LogUtil;
import com.fennovel.app.utils.HanziComparator;

import java.util.ArrayList;
import java.util.Collections;

public class DevListOrganize {
    public String id;
    public ArrayList<Device> deviceInfoList;
    public String organizeName;
    public String carTotal;
    public String total;
    private int pageNo;


    /**
     * One comparator per instance, reused by every sorted call to getDevicePyList.
     */
    HanziComparator hanziComparator = new HanziComparator();

    /**
     * Always returns a new list, so sorting it never reorders deviceInfoList; when sort is true it
     * is sorted with HanziComparator.
     */
    public ArrayList<Device> getDevicePyList(boolean sort) {
        ArrayList<Device> deviceArrayList = new ArrayList<>();
        if (deviceInfoList == null) {
            return deviceArrayList;
        }
        deviceArrayList.addAll(deviceInfoList);
        if (sort) {
            Collections.sort(deviceArrayList, hanziComparator);
        }

        return deviceArrayList;
    }

    /**
     * Uses carTotal, falling back to total when carTotal is 0 and total is positive; e.g. carTotal
     * "" and total "250" give 250.
     */
    public int getTotalNum() {
        int num = 0;
        try {
            // Empty or null carTotal is rewritten in the field itself as "0", so the change
            // persists after this call.
            if (TextUtils.isEmpty(carTotal))
                carTotal = "0";
            num = Integer.parseInt(carTotal);
            // A null or non-numeric total throws NumberFormatException, which is caught; num then
            // keeps the carTotal value already parsed.
            int totalNum = Integer.parseInt(total);
            if (num == 0 && totalNum > 0)
                num = totalNum;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return num;
    }

    public int getTotalPage() {
        int num = getTotalNum();
        // Ceiling division by a page size of 100: 250 devices give 2 full pages plus 1 for the
        // remainder, so 3; 200 give 2; 0 give 0.
        int pages = num / 100;
        if (num % 100 > 0)
            pages += 1;
        LogUtil.i("getTotalPage " + pages);
        return pages;
    }

    public int getPageNo() {
        LogUtil.i("当前页 " + pageNo);
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }
}
