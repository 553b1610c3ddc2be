/*
 * Location reply for one device, holding position, ACC and speed fields as text plus an optional
 * track list. Its helpers convert that text for the map and screen: coordinates become doubles and
 * a MyLatLng, idle time in milliseconds becomes a localized day, hour or minute count, the speed
 * fields become a label, and direction becomes an int.
 */
package com.fennovel.app.entitys;

import com.fennovel.app.common.LanguageUtil;
import com.fennovel.map.MyLatLng;

import java.util.List;

public class DeviceLocation {
    public String imei;
    public String locDesc = "";
    public String addres;
    public String time;
    public String icon;
    public String lat;
    public String lng;
    public String posType = "";
    public String accFlag = "";//acc开启状态
    public String direction = "0";//方向角
    public List<Track> gpsPoint;//轨迹
    public String acc; //acc状态
    public String gpsSpeed = ""; //速度描述
    public String status = ""; //设备状态 0 离线 1 在线  2 已到位
    public String gpsNum = "0"; //卫星数
    public String speedType = "3"; //速度类型
    public String plateNum; //设备名称
    public String idelTiem;
    public String lastTime;

    /*
    将设备静止时间转换
     */
    public String getIdelTiem() {
        String idelTimeStr = "";
        // Null, empty and the literal text "null" all give an empty label. Any other value must be
        // whole-number text, or Long.parseLong throws.
        if (idelTiem != null && !idelTiem.isEmpty() && !idelTiem.equals("null")) {

            long idelTimeLong = Long.parseLong(idelTiem);

            // Only the largest whole unit is shown, rounded down. With 86,400,000 ms per day,
            // 90,000,000 ms gives 1 day and 3,700,000 ms gives 1 hour; anything under 60,000 ms
            // gives an empty label.
            if (idelTimeLong >= 24 * 60 * 60 * 1000) {
                idelTimeStr = (idelTimeLong / (24 * 60 * 60 * 1000)) + LanguageUtil.getInstance().getString("command_day");
            } else if ((24 * 60 * 60 * 1000) > idelTimeLong && idelTimeLong >= (60 * 60 * 1000)) {
                idelTimeStr = (idelTimeLong / (60 * 60 * 1000)) + LanguageUtil.getInstance().getString("command_hour");
            } else if ((60 * 60 * 1000) > idelTimeLong && idelTimeLong >= (60 * 1000)) {
                idelTimeStr = (idelTimeLong / (60 * 1000)) + LanguageUtil.getInstance().getString("command_minute");
            } else {
                idelTimeStr = "";
            }
        }

        return idelTimeStr;
    }

    /*
获取纬度
 */
    public double latitudeAsDouble() {
        double c = 0;
        try {
            c = Double.parseDouble(lat);
        } catch (Exception e) {
            c = 0;
        }
        return c;
    }

    /*
        获取经度
         */
    public double longitudeAsDouble() {
        double c = 0;
        try {
            c = Double.parseDouble(lng);
        } catch (Exception e) {
            c = 0;
        }
        return c;
    }

    public MyLatLng getMyLatLng() {
        MyLatLng latLng = null;
        // A coordinate of 0 in either field, including text that failed to parse, means no
        // position and a null result. Each helper is called twice here, so the text is parsed
        // twice.
        if (longitudeAsDouble() != 0 && latitudeAsDouble() != 0) {
            latLng = new MyLatLng(latitudeAsDouble(), longitudeAsDouble());
        }
        return latLng;
    }

    /**
     * Same branching as the detail model's getSpeed, except that status is text compared
     * case-insensitively. Also, with status "2" and speedType "0", an empty or negative gpsSpeed
     * shows "0km/h" instead of the common_no text.
     */
    public String getSpeed() {
        String speedStatus = "";
        if (status.equalsIgnoreCase("2")) {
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
                if (gpsSpeed.isEmpty() || Integer.parseInt(gpsSpeed) < 0) {
                    speedStatus = "0km/h";
                } else {
                    speedStatus = gpsSpeed + "km/h";
                }
            }
        } else if (status.equalsIgnoreCase("1")) {
            if (!speedType.equals("0")) {
                speedStatus = LanguageUtil.getInstance().getString("common_no");
            } else {
                speedStatus = "0km/h";
            }
        } else {
            if (!speedType.equals("0")) {
                speedStatus = LanguageUtil.getInstance().getString("common_no");
            } else {
                speedStatus = "0km/h";
            }
        }
        return speedStatus;
    }

    public int getDirection() {
        int mDirection = 0;
        try {
            // Non-integer text such as "12.5", empty text or null leaves the default 0.
            mDirection = Integer.valueOf(direction);
        } catch (Exception e) {
        }
        return mDirection;
    }

}
