/*
 * Mutable record of one tracked device and the vehicle and owner tied to it: owner name and phone,
 * organisation, frame and plate numbers, colour and model, device name, type and IMEI, addresses,
 * a remark, and two lists of file paths and thumbnail paths. Each field starts as null and changes
 * only through its setter. No accessor validates, converts or copies anything, so the object holds
 * exactly what was last set.
 */
package com.fennovel.app.entitys;

import java.util.List;

public class DeviceInfo {
    private String carOwnerName;//车主姓名
    private String orgName;//组织名称
    private String carFrameNumber;//车架号
    private String carPlateNumber;//车牌号码
    private String remark;//备注
    private String deviceName;//设备名称
    private String deviceType;//设备型号
    private String workAddress;//私人工作地址
    private String carColor;//车辆颜色
    /**
     * Holds the list reference given to setAddressList. The getter returns that same list, so an
     * edit made through either side shows in both.
     */
    private List<String> addressList;//联系地址
    private String imei;//imei
    private String carModel;//车型
    private String homeAddress;//家庭地址
    private String carOwnerPhone;//车主电话号码
    /**
     * Read and written through getEquipmentFiles and setEquipmentFiles, whose names drop the Url
     * suffix that this field and its thumbnail counterpart carry.
     */
    private List<String> equipmentFilesUrl;//设备相关文件存放路径
    /**
     * Stored apart from equipmentFilesUrl; nothing here keeps the two lists the same length or in
     * matching order.
     */
    private List<String> equipmentShrinksUrl;//设备相关文件缩略图存放路径

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setCarOwnerName(String carOwnerName) {
        this.carOwnerName = carOwnerName;
    }

    public String getCarOwnerName() {
        return carOwnerName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setCarFrameNumber(String carFrameNumber) {
        this.carFrameNumber = carFrameNumber;
    }

    public String getCarFrameNumber() {
        return carFrameNumber;
    }

    public void setCarPlateNumber(String carPlateNumber) {
        this.carPlateNumber = carPlateNumber;
    }

    public String getCarPlateNumber() {
        return carPlateNumber;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRemark() {
        return remark;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setWorkAddress(String workAddress) {
        this.workAddress = workAddress;
    }

    public String getWorkAddress() {
        return workAddress;
    }

    public void setCarColor(String carColor) {
        this.carColor = carColor;
    }

    public String getCarColor() {
        return carColor;
    }


    /**
     * Stores the caller's list as is; passing null clears the field.
     */
    public void setAddressList(List<String> addressList) {
        this.addressList = addressList;
    }

    public List<String> getAddressList() {
        return addressList;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getImei() {
        return imei;
    }

    public void setCarModel(String carModel) {
        this.carModel = carModel;
    }

    public String getCarModel() {
        return carModel;
    }

    public void setHomeAddress(String homeAddress) {
        this.homeAddress = homeAddress;
    }

    public String getHomeAddress() {
        return homeAddress;
    }

    public String getCarOwnerPhone() {
        return carOwnerPhone;
    }

    public void setCarOwnerPhone(String carOwnerPhone) {
        this.carOwnerPhone = carOwnerPhone;
    }

    /**
     * Returns the stored list itself, or null if setEquipmentFiles was never called.
     */
    public List<String> getEquipmentFiles() {
        return equipmentFilesUrl;
    }

    public void setEquipmentFiles(List<String> equipmentFilesUrl) {
        this.equipmentFilesUrl = equipmentFilesUrl;
    }

    public List<String> getEquipmentShrinksUrl() {
        return equipmentShrinksUrl;
    }

    public void setEquipmentShrinksUrl(List<String> equipmentShrinksUrl) {
        this.equipmentShrinksUrl = equipmentShrinksUrl;
    }
}
