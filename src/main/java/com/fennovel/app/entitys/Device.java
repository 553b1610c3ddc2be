/*
 * Holds one device's state, mostly as string fields, and converts them on demand into numbers, a
 * map position and display names. The parsing helpers swallow bad input and return 0, and
 * getMyLatLng treats a 0 coordinate as having no position. The class crosses Android component
 * boundaries as a Parcelable. writeToParcel and the Parcel constructor form one protocol that must
 * list the fields in the same order and with the same types.
 */
package com.fennovel.app.entitys;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fennovel.map.MyLatLng;
import com.fennovel.map.MyMarker;

public class Device implements Parcelable {
    public String orgName;// 设备组名
    public String carOwnerAndPlateNumber;
    public String icon;// 图标
    public String consoleFlag = "";
    public String time;// 最后更新时间
    public String deviceName;// 设备名
    public String driverName;
    public String vehicleNumber;
    public String status;// 设备状态
    public String imei;// imei
    public String posType = "";// 定位方式
    public String speedType = "0";
    public String mcType = "";// 机型
    public String isSetTime = "";// 校验设备状态
    public String lng;// 经度
    public String lat;// 纬度
    public String tripFlag = "";// 行程状态
    /**
     * Neither latLng nor marker is written to the Parcel, so both are null on a copy rebuilt from
     * one.
     */
    public MyLatLng latLng;
    public String activationFlag = "0";// 激活状态
    public String expireFlag = "0";// 过期状态
    public String activeNum = "0";// 激活数量
    public String carOwnerNameCarPlateNumber;
    public boolean rmonFlag;
    public boolean rvcFlag;
    public boolean photoFlag;
    public boolean cameraFlag;
    public boolean videoFlag;

    public int bitmap = 0;
    public String direction = "0";
    public MyMarker marker;
    public String account = "";
    public String recordFlag = "0"; //视频记录数量
    public String locDesc = "";
    public String longTimeRecordFlag;
    public String isBind = "0";
    public String shutDownStatus = "NORMAL";
    public String isOBDflag = "0";
    private String equipType;

    /**
     * Compares case-sensitively with "WIRED" and "WIRELESS" and returns the matching bracketed
     * label; null or any other value gives "".
     */
    public String getEquipTypeS() {
        String s = "";
        if (TextUtils.equals("WIRED", equipType))
            s = "（有线）";
        else if (TextUtils.equals("WIRELESS", equipType))
            s = "（无线）";
        return s;
    }

    public Device() {
    }

    public int getDirection() {
        try {
            // Values like "90" give 90; null, "90.5" or other non-integer text throws inside
            // valueOf and ends in the fallback 0.
            return Integer.valueOf(direction);
        } catch (Exception e) {
        }
        return 0;
    }

    public double latitudeAsDouble() {
        try {
            // A null lat makes parseDouble throw, and the catch turns that, like any unparsable
            // text, into 0; longitudeAsDouble works the same way for lng.
            return Double.parseDouble(lat);
        } catch (Exception e) {
        }
        return 0;
    }

    public double longitudeAsDouble() {
        try {
            return Double.parseDouble(lng);
        } catch (Exception e) {
        }
        return 0;
    }

    public MyLatLng getMyLatLng() {
        // 0 stands for both an unparsable value and a true zero coordinate, so either case yields
        // null instead of a position.
        if (longitudeAsDouble() == 0 || latitudeAsDouble() == 0)
            return null;
        // Parses both strings again and returns a new object on each call; the latLng field is
        // neither read nor updated.
        return new MyLatLng(latitudeAsDouble(), longitudeAsDouble());
    }

    public String getDeviceName() {
        // Falls back to imei only when deviceName is null; an empty deviceName is returned as is.
        return deviceName == null ? imei : deviceName;
    }

    public String getCarOwnerAndPlateNumber() {
        // Picks the first non-empty of the combined owner-and-plate field, the older
        // owner-and-plate field and imei; deviceName is returned as a last resort even if it is
        // null.
        if (!TextUtils.isEmpty(carOwnerNameCarPlateNumber))
            return carOwnerNameCarPlateNumber;
        else if (!TextUtils.isEmpty(carOwnerAndPlateNumber))
            return carOwnerAndPlateNumber;
        else if (!TextUtils.isEmpty(imei))
            return imei;
        else
            return deviceName;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a field added to one method
     * must go at the same position in the other, or every later value shifts into the wrong field.
     */
    protected Device(Parcel in) {
        orgName = in.readString();
        carOwnerAndPlateNumber = in.readString();
        icon = in.readString();
        consoleFlag = in.readString();
        time = in.readString();
        deviceName = in.readString();
        driverName = in.readString();
        vehicleNumber = in.readString();
        status = in.readString();
        imei = in.readString();
        posType = in.readString();
        speedType = in.readString();
        mcType = in.readString();
        isSetTime = in.readString();
        lng = in.readString();
        lat = in.readString();
        tripFlag = in.readString();
        activationFlag = in.readString();
        expireFlag = in.readString();
        activeNum = in.readString();
        // The single int sits between strings, so its position in the sequence matters as much as
        // the type.
        bitmap = in.readInt();
        direction = in.readString();
        account = in.readString();
        longTimeRecordFlag = in.readString();
        equipType = in.readString();
        recordFlag = in.readString();
        locDesc = in.readString();
        isBind = in.readString();
        shutDownStatus = in.readString();
        isOBDflag = in.readString();
        // Booleans travel as one byte each, 1 for true and 0 for false, and any non-zero byte
        // reads back as true.
        rmonFlag = in.readByte() != 0;
        rvcFlag = in.readByte() != 0;
        photoFlag = in.readByte() != 0;
        cameraFlag = in.readByte() != 0;
        videoFlag = in.readByte() != 0;
        // The last value written is read last; it belongs at the end of both methods.
        carOwnerNameCarPlateNumber = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orgName);
        dest.writeString(carOwnerAndPlateNumber);
        dest.writeString(icon);
        dest.writeString(consoleFlag);
        dest.writeString(time);
        dest.writeString(deviceName);
        dest.writeString(driverName);
        dest.writeString(vehicleNumber);
        dest.writeString(status);
        dest.writeString(imei);
        dest.writeString(posType);
        dest.writeString(speedType);
        dest.writeString(mcType);
        dest.writeString(isSetTime);
        dest.writeString(lng);
        dest.writeString(lat);
        dest.writeString(tripFlag);
        dest.writeString(activationFlag);
        dest.writeString(expireFlag);
        dest.writeString(activeNum);
        dest.writeInt(bitmap);
        dest.writeString(direction);
        dest.writeString(account);
        dest.writeString(longTimeRecordFlag);
        dest.writeString(equipType);
        dest.writeString(recordFlag);
        dest.writeString(locDesc);
        dest.writeString(isBind);
        dest.writeString(shutDownStatus);
        dest.writeString(isOBDflag);
        dest.writeByte((byte) (rmonFlag ? 1 : 0));
        dest.writeByte((byte) (rvcFlag ? 1 : 0));
        dest.writeByte((byte) (photoFlag ? 1 : 0));
        dest.writeByte((byte) (cameraFlag ? 1 : 0));
        dest.writeByte((byte) (videoFlag ? 1 : 0));
        dest.writeString(carOwnerNameCarPlateNumber);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild Device objects and arrays when reading
     * a Parcel.
     */
    public static final Creator<Device> CREATOR = new Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel in) {
            return new Device(in);
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };
}
