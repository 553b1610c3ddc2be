/*
 * Device status snapshot with public fields for position, speed, power, SIM, activation and
 * expiry, plus helpers that turn its text into display values. The coordinate helpers parse lat
 * and lng into doubles with 0 as the fallback. getSpeed builds a localized speed label from
 * status, speedType and speed through LanguageUtil.
 */
package com.fennovel.app.entitys;

import com.fennovel.app.common.LanguageUtil;

public class DeviceInfoDetail {

    public String simStatus = "";//卡状态
    public String icon = "";//设备图标
    public String allIcon = "";
    public int status = 0;    //设备状态 0 离线 1 在线 2 报警
    public String surplusTime;//终端剩余时间
    public String speed = "";           //设备速度
    public String totalKm;
    public String electQuantity; // 设备电量
    public String expiration = ""; //设备到期时间
    public String imei = "";            //设备imei
    public String sim = "";             //设备sim
    public String deviceName;      //设备名.
    public String driverName;     // 设备司机名.
    public String driverPhone = ""; // 设备司机手机号
    public String vehicleNumber; // 车辆牌号.
    public String lng = "";             //经纬度
    public String lat = "";
    public String locationTime;    //最后位置更新时间.
    public String hbTime;            //最后心跳时间.
    public String locDesc = "";         //定位描述
    /**
     * Defaults to "3", which getSpeed shows as the common_no text under any status; only "0" lets
     * a numeric speed appear.
     */
    public String speedType = "3";    //速度类型
    public String activationFlag = "0";//是否激活 0未激活 1 激活
    public String accFlag;//acc状态，空、1：打开 0：关闭	 -1:不显示
    public String accStatus;// 这个属性与accFlag一样，代表的是同一个意思，只不过是经过转换过的
    public String expireFlag = "0";//已到期状态：0：即将到期 1:已到期
    public String mcType = "";//产品型号
    public String powerStatus = "";//震动状态

    public String getPowerStatus() {
        return powerStatus;
    }

    public void setPowerStatus(String powerStatus) {
        this.powerStatus = powerStatus;
    }

    public String vehicleColor = "";//车辆颜色

    /**
     * 获取纬度
     */
    public double latitudeAsDouble() {
        double c = 0;
        // Empty, null or non-numeric lat text all end in the catch and yield 0, so a caller cannot
        // tell a parse failure from a real zero.
        try {
            c = Double.parseDouble(lat);
        } catch (Exception e) {
            c = 0;
        }
        return c;
    }

    /**
     * 获取经度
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

    /*
    速度描述
     */
    public String getSpeed() {
        // Only status 2 can show a measured speed. Status 1 and every other value give the same
        // result: "0km/h" when speedType is "0", and the common_no text otherwise.
        String speedStatus = "";
        if (status == 2) {
            if (!speedType.equals("0")) {
                // A speedType outside "0" to "3" matches no case and leaves the result empty.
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
                // speed is read with Integer.parseInt here, so it must be empty or whole-number
                // text. For example, status 2, speedType "0" and speed "45" give "45km/h", while
                // "" or "-1" give the common_no text.
                if (speed.isEmpty() || Integer.parseInt(speed) < 0) {
                    speedStatus = LanguageUtil.getInstance().getString("common_no");
                } else {

                    speedStatus = speed + "km/h";
                }
            }
        } else if (status == 1) {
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
}
