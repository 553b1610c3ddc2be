/*
 * Carries a device's editable fields as a Serializable bean, so the whole object can be put into
 * an Intent or Bundle. It is a plain holder: every field has a getter and setter with no checks.
 * All fields but allIcon start null.
 */
package com.fennovel.app.entitys;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The editable fields of a device, handed from DeviceDetailActivity to DeviceEditActivity.
 */
public class EditBean implements Serializable {
    /**
     * Kept fixed so serialized copies stay readable while the field set stays compatible.
     */
    private static final long serialVersionUID = 1L;

    private String deviceName;
    private String driverName;
    private String sim;
    private String driverPhone;
    private String vehicleNumber;
    private String icon;
    private String vehicleColor;
    /**
     * The total distance is kept as text, like the other values; nothing here parses it.
     */
    private String totalKm;
    /**
     * Starts as an empty list, but setAllIcon can replace it with null. The getter hands out the
     * list itself, so edits through it change this bean.
     */
    private ArrayList<IconBean> allIcon = new ArrayList<IconBean>();

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getSim() {
        return sim;
    }

    public void setSim(String sim) {
        this.sim = sim;
    }

    public String getDriverPhone() {
        return driverPhone;
    }

    public void setDriverPhone(String driverPhone) {
        this.driverPhone = driverPhone;
    }

    public String getVehicleNumber() {
        return vehicleNumber;
    }

    public void setVehicleNumber(String vehicleNumber) {
        this.vehicleNumber = vehicleNumber;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getVehicleColor() {
        return vehicleColor;
    }

    public void setVehicleColor(String vehicleColor) {
        this.vehicleColor = vehicleColor;
    }

    public String getTotalKm() {
        return totalKm;
    }

    public void setTotalKm(String totalKm) {
        this.totalKm = totalKm;
    }

    public ArrayList<IconBean> getAllIcon() {
        return allIcon;
    }

    public void setAllIcon(ArrayList<IconBean> allIcon) {
        this.allIcon = allIcon;
    }
}
