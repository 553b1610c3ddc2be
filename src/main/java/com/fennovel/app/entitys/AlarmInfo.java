/*
 * Holds one alarm record as string fields that can be serialized, plus two helpers that build
 * display text from them.
 */
package com.fennovel.app.entitys;

import android.text.TextUtils;

import java.io.Serializable;

public class AlarmInfo implements Serializable {
    public boolean isSelect;
    public String id;//报警id
    public String lat;//纬度
    public String lng;//经度
    public String addr;//报警位置
    public String alarmType;//报警类型
    public String typeName;//报警类型名称
    public String pushTime;//推送时间
    public String mcType;
    public String devName;//设备名称
    public String status;
    public String statusName = "";
    public String account;//账号
    public String imei = "";
    public String carName;
    public String carNo;

    /**
     * Joins name and plate with a dash, e.g. carName "A" and carNo "B" give "A-B"; only carNo
     * gives "-B", and neither gives "".
     */
    public String getCarOwner() {
        String carOwner = "";
        if (!TextUtils.isEmpty(carName))
            carOwner = carName;
        if (!TextUtils.isEmpty(carNo)) {
            carOwner += "-" + carNo;
        }
        return carOwner;
    }

    /**
     * null or empty equipType gives ""; otherwise the value is wrapped in parentheses, e.g. "X"
     * becomes "(X)".
     */
    public String getEquipType() {
        if (TextUtils.isEmpty(equipType))
            return "";
        return "(" + equipType + ")";
    }

    private String equipType;
}
