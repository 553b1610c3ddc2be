/*
 * Holds the detail view of one device as server strings and turns them into display text. The
 * speed text depends on both status and speedType, with localized labels taken from LanguageUtil.
 * The name helper falls back from the owner-and-plate text to imei and then deviceName.
 */
package com.fennovel.app.entitys;

import android.text.TextUtils;

import com.fennovel.app.common.LanguageUtil;

public class DeviceDetail {
    public String equAddr;
    public String status;// 设备状态
    public String hbTime;// 静止时间
    public String idelTiem;// 怠速时间
    public String gpsTime;//GPS时间
    public String consoleFlag;// 远程控制的标识
    public String acc;// acc状态
    public String accFlag;// 有无ACC标识
    public String speed = "";// 速度
    public String gpsNum;// 卫星数量
    public String imei;//设备ID
    public String isSetTime = "";// 是否校准过设备时钟
    public String tripFlag = "";// 行程标识
    public String speedType = "3";
    public String posType = "";
    public String surplusTime;//剩余时长
    public String deviceName;
    public String activationFlag = "0";// 激活状态
    public String electQuantity = "";// 电池电量
    public String powerStatus = "";// 设备供电状态
    public String mcType = "";//机型
    public String isOBDflag = "";// "是否是OBD升级产品"
    public String carOwnerNameCarPlateNumber;
    public String expireFlag = "0";// 过期状态
    public boolean rmonFlag;
    public boolean rvcFlag;
    public boolean photoFlag;
    public boolean cameraFlag;
    public boolean videoFlag;
    //视频记录数量
    public String recordFlag;

    private String totalMileage;// 总里程

    public String getPowerStatus() {
        return powerStatus;
    }

    public void setPowerStatus(String powerStatus) {
        this.powerStatus = powerStatus;
    }

    /**
     * status must be non-null and, in the moving case with speedType "0", speed must be empty or
     * an integer string, since parseInt throws on anything else.
     */
    public String getSpeed() {
        String speedStr;
        // Status "2" takes the moving branch; "1" and every other value get either "0km/h" or the
        // "common_no" label.
        if (status.equalsIgnoreCase("2")) {
            // Any speedType other than "0" shows a mode label instead of a number: "1" gives
            // "common_normal", "2" gives "common_faster", "3" gives "common_no" and any other
            // value gives "".
            if (!speedType.equals("0")) {// 智能定位
                switch (speedType) {
                    case "1":// 普通模式
                        speedStr = LanguageUtil.getInstance().getString("common_normal");
                        break;
                    case "2":// 疾速模式
                        speedStr = LanguageUtil.getInstance().getString("common_faster");
                        break;
                    case "3":// 无模式
                        speedStr = LanguageUtil.getInstance().getString("common_no");
                        break;
                    default: {
                        speedStr = "";
                        break;
                    }
                }
            } else {// 常规定位
                // With speed "60" the result is "60km/h"; an empty speed or a negative one such as
                // "-1" falls to the next branch and gives "0km/h".
                if (!this.speed.isEmpty() && Integer.parseInt(this.speed) >= 0) {
                    speedStr = this.speed + "km/h";
                } else {
                    if (speedType.equals("0"))
                        speedStr = "0km/h";
                    else
                        speedStr = LanguageUtil.getInstance().getString("common_no");
                }
            }
        } else if (status.equalsIgnoreCase("1")) {// 静止状态
            // With the default speedType "3", a device whose server data sets no speedType shows
            // the "common_no" label here and in the other states.
            if (speedType.equals("0"))
                speedStr = "0km/h";
            else
                speedStr = LanguageUtil.getInstance().getString("common_no");
        } else {// 离线状态
            if (speedType.equals("0")) {
                speedStr = "0km/h";
            } else {
                speedStr = LanguageUtil.getInstance().getString("common_no");
            }
        }
        return speedStr;
    }

    public String getTotalMileage() {
        // Adds a fixed label in front and "KM" after; a null totalMileage shows as 0, and "123"
        // shows as the label followed by "123KM".
        return "总里程：" + (totalMileage==null?"0":totalMileage) + "KM";
    }

    public String getCarOwnerNameCarPlateNumber() {
        // Unlike Device, there is no older owner-and-plate field to try; empty text falls through
        // to imei, then to deviceName even if that is null.
        if (!TextUtils.isEmpty(carOwnerNameCarPlateNumber))
            return carOwnerNameCarPlateNumber;
        else if (!TextUtils.isEmpty(imei))
            return imei;
        else
            return deviceName;
    }
}
