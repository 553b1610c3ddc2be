/*
 * Single track point with position, time, speed and stop data, plus helpers that build a map
 * position and a speed label.
 */
package com.fennovel.app.entitys;

import com.fennovel.app.common.LanguageUtil;
import com.fennovel.map.MyLatLng;

public class Track {
    public String addr = "";
    public String speedType = "0";
    public String posType = "";
    public double lat;//lat	纬度
    public double lng;//lng	经度
    public String gpsTime = "";//gpsTime	定位时间
    public double gpsSpeed = -1;//gpsSpeed	gps转的速度
    public String startTime;//startTime	开始时间
    public String endTime;//endTime	结束时间
    public int enabledFlag;//enabledFlag	活动标志
    public String durSecond;//durSecond	停留多久，单位：秒
    public int direction;//direction	方向角;


    public MyLatLng myLatLng() {
        MyLatLng latLng = null;
        // A latitude or longitude of 0 is treated as no position and gives null.
        if (lat != 0 && lng != 0) {
            latLng = new MyLatLng(lat, lng);
        }
        return latLng;
    }

    /*
速度描述
*/
    public String getSpeed() {
        String speedStatus = "";

        // speedType defaults to "0" here, so the numeric branch is the usual path; a speedType
        // outside "0" to "3" gives an empty label. gpsSpeed keeps its default of -1 until set,
        // which shows the common_no text.
        if (!speedType.equals("0")) {
            switch (speedType) {
                case "1":
                    speedStatus = LanguageUtil.getInstance().getString("common_normal");
                    break;
                case "2":
                    speedStatus = LanguageUtil.getInstance().getString("common_faster");
                    break;
                case "3":
                    speedStatus = LanguageUtil.getInstance().getString("common_no");
                    break;
            }
        } else {
            if (gpsSpeed < 0) {
                speedStatus = LanguageUtil.getInstance().getString("common_no");
            } else {
                // The localized item_distance_text pattern receives gpsSpeed as a double, for
                // example 32.5, so its placeholder must accept a floating value or String.format
                // throws.
                speedStatus = String.format(LanguageUtil.getInstance().getString("item_distance_text"), gpsSpeed);
            }
        }
        return speedStatus;
    }
}
