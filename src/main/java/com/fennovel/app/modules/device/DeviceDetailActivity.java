/*
 * Shows the details of one device, identified by the "imei" extra, and lets the user open an edit
 * screen for it. onCreate registers for EventBus events, fills the fixed labels and sends a
 * GetDeviceInfo request through mSProxy. The reply comes back in onEventMainThread, which fills
 * mEditBean from the record and then writes each field into the value views through
 * setDeviceDetails. When the record has no location text, the address is looked up through Map and
 * delivered to onGetAddress. Coming back from the edit screen with RESULTCODE sends the request
 * again.
 */
package com.fennovel.app.modules.device;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.DeviceInfoDetail;
import com.fennovel.app.entitys.EditBean;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.IconBean;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.map.Map;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.listener.OnGetAddressCallback;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

@ContentView(R.layout.device_detail_activity)
public class DeviceDetailActivity extends BaseActivity implements OnGetAddressCallback {
    /**
     * Stays empty unless the intent supplies an imei; when empty, getDeviceDetails sends no
     * request.
     */
    private String mImei = "";
    /**
     * Holds the record from the last successful reply, or null when the server reported an empty
     * record.
     */
    private DeviceInfoDetail mDetail;

    @ViewInject(R.id.v_line2)
    View mViewLine2;
    @ViewInject(R.id.v_line)
    View mViewLine;
    @ViewInject(R.id.device_detail_battery_layout)
    View mBatteryFL;
    @ViewInject(R.id.device_detail_acc_layout)
    View mAccFL;
    @ViewInject(R.id.device_detail_batteryView_can_use)
    TextView mCanuseTv;
    @ViewInject(R.id.device_detail_state_tv)
    TextView mDeviceStausTv;
    @ViewInject(R.id.device_detail_device_tv)
    TextView mDeviceNameTv;
    @ViewInject(R.id.device_detail_imei_tv)
    TextView mDeviceImeiTv;
    @ViewInject(R.id.device_detail_acc_tv)
    TextView mDeviceAccTv;
    @ViewInject(R.id.device_detail_location_tv)
    TextView mDeviceLocateTv;
    @ViewInject(R.id.device_detail_communication_tv)
    TextView mDeviceCommuTv;
    @ViewInject(R.id.device_detail_lat_tv)
    TextView mDeviceLatTv;
    @ViewInject(R.id.device_detail_lng_tv)
    TextView mDeviceLngTv;
    @ViewInject(R.id.device_detail_setting_tv)
    TextView mDeviceAddrTv;
    @ViewInject(R.id.device_detail_end_tv)
    TextView mDeviceExpTv;
    @ViewInject(R.id.device_detail_num_tv)
    TextView mDevicePlateTv;
    @ViewInject(R.id.device_detail_drivers_tv)
    TextView mDriverNameTv;
    @ViewInject(R.id.device_detail_communications_tv)
    TextView mPhoneNoTv;
    @ViewInject(R.id.device_detail_sim_tv)
    TextView mDeviceSimTv;
    @ViewInject(R.id.device_detail_v_tv)
    TextView mDeviceSpeedTv;
    @ViewInject(R.id.device_detail_sim_layout)
    View mSimLayout;
    @ViewInject(R.id.device_detail_sim_line)
    View mSimLine;
    @ViewInject(R.id.device_detail_totalKm_tv)
    TextView device_detail_totalKm_tv;
    @ViewInject(R.id.device_detail_totalKm_layout)
    LinearLayout device_detail_totalKm_layout;

    /**
     * 设备电源状态的相关参数
     */
    @ViewInject(R.id.device_power_state_tv)
    TextView device_power_state_tv;
    @ViewInject(R.id.device_power_state_layout)
    LinearLayout device_power_state_layout;

    /**
     * Carries the editable fields to DeviceEditActivity. getDeviceDetails replaces it on each
     * call, so its icon stays null until a reply with a record arrives, and that null icon keeps
     * the edit button inert.
     */
    private EditBean mEditBean;
    @ViewInject(R.id.tv_Name)
    TextView tvDeviceName;
    @ViewInject(R.id.tv_imei)
    TextView tvImei;
    @ViewInject(R.id.tv_sim)
    TextView tvSim;
    @ViewInject(R.id.tv_battery)
    TextView tvBattery;
    @ViewInject(R.id.tv_status)
    TextView tvStatus;
    @ViewInject(R.id.tv_acc)
    TextView tvAcc;
    @ViewInject(R.id.tv_position_time)
    TextView tvPositionTime;
    @ViewInject(R.id.tv_update_time)
    TextView tvUpdateTime;
    @ViewInject(R.id.tv_speed)
    TextView tvSpeed;
    @ViewInject(R.id.tv_lat)
    TextView tvLat;
    @ViewInject(R.id.tv_lng)
    TextView tvLng;
    @ViewInject(R.id.tv_address)
    TextView tvAddress;
    @ViewInject(R.id.tv_expiration)
    TextView tvExpiration;
    @ViewInject(R.id.tv_car_tim)
    TextView tvCarTim;
    @ViewInject(R.id.tv_diver_name)
    TextView tvDiverName;
    @ViewInject(R.id.tv_phone_num)
    TextView tvPhone;
    @ViewInject(R.id.tv_device_type)
    TextView tvDeviceType;
    @ViewInject(R.id.device_type_info)
    TextView tvTypeInfo;
    @ViewInject(R.id.tvLeftDeviceCarColor)
    TextView tvLeftDeviceCarColor;
    @ViewInject(R.id.tvRightDeviceCarColor)
    TextView tvRightDeviceCarColor;
    @ViewInject(R.id.lineKm)
    View lineKm;
    @ViewInject(R.id.lineAcc)
    View lineAcc;
    @ViewInject(R.id.tv_totalKm)
    TextView tv_totalKm;
    @ViewInject(R.id.tv_device_power)
    TextView tv_device_power;

    /**
     * Tags the edit-screen launch; onActivityResult reloads only when this request code comes back
     * together with RESULTCODE.
     */
    public static final int REQUESTCODE = 89;
    public static final int RESULTCODE = 88;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration comes before the request below so the reply event can reach this activity;
        // onDestroy undoes it.
        EventBus.getDefault().register(this);
        // Requires the launching intent to carry an extras bundle.
        mImei = getIntent().getExtras().getString("imei");
        initViews();
        getDeviceDetails();
    }

    /**
     * Fills only the left-hand label column from the language table; the matching value views stay
     * empty until setDeviceDetails runs.
     */
    private void initViews() {
        tvDeviceName.setText(mLanguageUtil.getString("common_device_text"));
        tvImei.setText(mLanguageUtil.getString("common_imei"));
        tvSim.setText("SIM");
        tvBattery.setText(mLanguageUtil.getString("device_battery"));
        tvStatus.setText(mLanguageUtil.getString("common_state_text"));
        tvAcc.setText(mLanguageUtil.getString("common_acc_text"));
        tvPositionTime.setText(mLanguageUtil.getString("device_detail_location_time_text"));
        tvUpdateTime.setText(mLanguageUtil.getString("device_detail_communicate_time_text"));
        tvSpeed.setText(mLanguageUtil.getString("common_speed"));
        tvLat.setText(mLanguageUtil.getString("common_lat"));
        tvLng.setText(mLanguageUtil.getString("common_lng"));
        tvAddress.setText(mLanguageUtil.getString("device_detail_address_text"));
        tvExpiration.setText(mLanguageUtil.getString("common_end_time_text"));
        tvCarTim.setText(mLanguageUtil.getString("common_edit_car_text"));
        tvDiverName.setText(mLanguageUtil.getString("common_edit_drivers_text"));
        tvPhone.setText(mLanguageUtil.getString("common_communication_text"));
        tvDeviceType.setText(mLanguageUtil.getString("common_device_type"));
        tvLeftDeviceCarColor.setText(mLanguageUtil.getString("common_car_color_text"));
        tv_totalKm.setText(mLanguageUtil.getString("common_distance"));
    }

    /**
     * Sends the request asynchronously; the progress dialog shown here is closed by
     * onEventMainThread on either a success or a failure event.
     */
    private void getDeviceDetails() {
        if (!mImei.isEmpty()) {
            showProgressDialog(mLanguageUtil.getString("main_device_detail_get_ing"));
            mSProxy.Method("GetDeviceInfo", mImei);
        }
        // A fresh bean on every call means a reload drops the earlier values until the new reply
        // refills them.
        mEditBean = new EditBean();
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton(false);
        getNavigation().setNavTitle(mLanguageUtil.getString("common_detail_text"));
        getNavigation().setShowRightImage(true);
        getNavigation().getRightIv().setImageResource(R.drawable.device_detail_edter);
        getNavigation().getRightIv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //去编辑页面
                if (mEditBean.getIcon() != null) {
                    // Reached only after setEditBean has set an icon, which happens once a
                    // successful reply carried a record; a tap before that does nothing.
                    Bundle bundle = new Bundle();
                    bundle.putString("imei", mImei);
                    bundle.putSerializable("editbean", mEditBean);
                    startActivity(DeviceEditActivity.class, bundle, REQUESTCODE);
                }

            }
        });
    }

    /**
     * Writes every field of the record into its value view and chooses which optional rows are
     * visible.
     */
    private void setDeviceDetails(DeviceInfoDetail detail) {
        //获取地址
        MyLatLng latLng = new MyLatLng(detail.latitudeAsDouble(), detail.longitudeAsDouble());
        // With no location text from the server, the coordinate goes through gpsConversion and is
        // looked up asynchronously, and onGetAddress later writes the result into the same view.
        if (detail.locDesc.isEmpty()) {
            new Map().getAddress(this, latLng.gpsConversion(latLng), this);
        } else {
            mDeviceAddrTv.setText(detail.locDesc);
        }

        // A null vehicle colour is shown as blank text.
        String carColor = detail.vehicleColor == null ? "" : detail.vehicleColor;
        tvRightDeviceCarColor.setText(carColor);
        mDeviceNameTv.setText(detail.deviceName);
        mDeviceImeiTv.setText(detail.imei);
        //SIM卡状态
        String simStatus = "";
        // Adds a localized label in parentheses after the SIM number for "0", "1" and "-1". Any
        // other value adds nothing, so only the bare number is shown.
        switch (detail.simStatus) {
            case "0":
                simStatus = "(" + LanguageUtil.getInstance().getString("stop_use") + ")";
                break;
            case "1":
                simStatus = "(" + LanguageUtil.getInstance().getString("common_normal") + ")";
                break;
            case "-1":
                simStatus = "(" + LanguageUtil.getInstance().getString("unactivated_available") + ")";
                break;
        }
        mDeviceSimTv.setText(detail.sim + simStatus);
        mDeviceLocateTv.setText(detail.locationTime);
        mDeviceCommuTv.setText(detail.hbTime);
        mDeviceSpeedTv.setText(detail.getSpeed());
        mDeviceLatTv.setText(detail.lat);
        mDeviceLngTv.setText(detail.lng);
        mDeviceExpTv.setText(detail.expiration);
        mDevicePlateTv.setText(detail.vehicleNumber);
        mDriverNameTv.setText(detail.driverName);
        mPhoneNoTv.setText(detail.driverPhone);
        tvTypeInfo.setText(detail.mcType);

        //设备状态
        String strStauts = "";
        // Maps 1, 2 and 0 to the static, running and offline labels; any other status leaves the
        // text blank.
        switch (detail.status) {
            case 1:
                strStauts = mLanguageUtil.getString("main_device_status_static");
                break;
            case 2:
                strStauts = mLanguageUtil.getString("main_device_status_running");
                break;
            case 0:
                strStauts = mLanguageUtil.getString("main_device_status_offline");
                break;
        }

        //本设备无速度协议、设备状态必须为离线状态才能显示离线、其他均显示在线
        if (!detail.speedType.equalsIgnoreCase("0") && detail.status != 0) {
            strStauts = mLanguageUtil.getString("common_online");
        }

        // An unactivated device overrides every label chosen above.
        if (detail.activationFlag.equalsIgnoreCase("0")) {
            strStauts = mLanguageUtil.getString("main_device_status_unactivated");
        }
        mDeviceStausTv.setText(strStauts);

        // The ACC row and its divider show only when accFlag is "0" in any case; a null flag hides
        // them.
        if (detail.accFlag == null || !detail.accFlag.equalsIgnoreCase("0")) {
            mAccFL.setVisibility(View.GONE);
            lineAcc.setVisibility(View.GONE);
        } else {
            mAccFL.setVisibility(View.VISIBLE);
            lineAcc.setVisibility(View.VISIBLE);
        }

        //设备点火acc
        String strAcc = "";
        // Values other than "0" and "1" leave the ACC text blank.
        switch (detail.accStatus) {
            case "0":
                strAcc = mLanguageUtil.getString("main_device_detail_acc_off");
                break;
            case "1":
                strAcc = mLanguageUtil.getString("main_device_detail_acc_on");
                break;
        }
        mDeviceAccTv.setText(strAcc);

        //设备电池电量
        Log.e("devlog1", "DeviceDetails: " + detail.electQuantity);
        // A null or empty battery value hides both the row and its divider.
        if (detail.electQuantity == null || "".equals(detail.electQuantity)) {
            mBatteryFL.setVisibility(View.GONE);
            mViewLine.setVisibility(View.GONE);
        } else {
            mBatteryFL.setVisibility(View.VISIBLE);
            mViewLine.setVisibility(View.VISIBLE);
            // A decimal string is parsed as a float and truncated, so "85.7" becomes 85 and shows
            // "85%". A whole number such as "60" is parsed directly and shows "60%".
            int electQuantity = detail.electQuantity.contains(".") ? (int) Float.parseFloat(detail.electQuantity) : Integer.parseInt(detail.electQuantity);
            mCanuseTv.setText(electQuantity + "%");
        }
        // A null or empty power status hides the row and leaves the divider invisible, so it keeps
        // its space. "1" shows the connected text, and "0" hides the row again even though its
        // text is set. Other values keep the row visible without changing its value text.
        if (detail.powerStatus == null || "".equals(detail.powerStatus)) {
            device_power_state_layout.setVisibility(View.GONE);
            mViewLine2.setVisibility(View.INVISIBLE);
        } else {
            String power_state_text = "";
            device_power_state_layout.setVisibility(View.VISIBLE);
            mViewLine2.setVisibility(View.VISIBLE);
            tv_device_power.setText(" "+mLanguageUtil.getString("main_device_power_state"));
            if ("1".equals(detail.powerStatus)) {
                power_state_text = mLanguageUtil.getString("main_device_power_state_connected");
                device_power_state_tv.setText(power_state_text);
            } else if ("0".equals(detail.powerStatus)) {
                //电源未连接时不显示电源状态
                device_power_state_layout.setVisibility(View.GONE);
                mViewLine2.setVisibility(View.INVISIBLE);
                power_state_text = mLanguageUtil.getString("main_device_power_state_disconnected");
                device_power_state_tv.setText(power_state_text);
            }


        }

        // A non-null distance gets the unit appended, so "1200" shows as "1200km".
        if(detail.totalKm==null){
            device_detail_totalKm_layout.setVisibility(View.GONE);
            lineKm.setVisibility(View.GONE);
        }else {
            device_detail_totalKm_tv.setText(detail.totalKm + "km");
        }
        device_detail_totalKm_layout.setVisibility(View.GONE);
        lineKm.setVisibility(View.GONE);
    }

    /**
     * EventBus delivers onEventMainThread handlers on the main thread. Only GetDeviceInfo success
     * or failure events whose caller names this activity's getDeviceDetails are handled, and all
     * others are ignored.
     */
    public void onEventMainThread(EventBusModel model) {
        if (model.flag.equals(C.message.getSuccessFlag("GetDeviceInfo"))
                && model.caller.equals("DeviceDetailActivity.getDeviceDetails")) {
            closeProgressDialog();
            PackageModel o = model.getData();
            // Code 0 means success; any other code is turned into a message by RetCode and shown
            // as a toast.
            if (model.getCode() == 0) {
                // An empty record leaves mDetail null, so neither the bean nor the value views are
                // updated and only the SIM row is hidden.
                mDetail = o.isNullRecord ? null : ((DeviceInfoDetail) o.getData());

                // The SIM row and its divider show only when the record has a non-empty SIM
                // number.
                if (null != mDetail && null != mDetail.sim && !"".equals(mDetail.sim)) {
                    mSimLayout.setVisibility(View.VISIBLE);
                    mSimLine.setVisibility(View.VISIBLE);
                } else {
                    mSimLayout.setVisibility(View.GONE);
                    mSimLine.setVisibility(View.GONE);
                }

                if (null != mDetail) {
                    // Filling the bean here gives it an icon, which enables the edit button.
                    setEditBean(mDetail);
                    setDeviceDetails(mDetail);
                }
            } else {
                showToast(RetCode.getCodeMsg(getApplication(), model.getCode()));
            }
        } else if (model.flag.equals(C.message.getFailureFlag("GetDeviceInfo"))
                && model.caller.equals("DeviceDetailActivity.getDeviceDetails")) {
            closeProgressDialog();
            showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
        }
    }

    /**
     * Copies the editable fields, using "other" when the icon is empty. The icon is set before the
     * loop because getIconBean compares against it. For example, allIcon "car,truck" with icon
     * "truck" gives two IconBeans, and only the second is selected.
     */
    private void setEditBean(DeviceInfoDetail stat) {
        mEditBean.setDeviceName(stat.deviceName);
        mEditBean.setDriverName(stat.driverName);
        mEditBean.setSim(stat.sim);
        mEditBean.setDriverPhone(stat.driverPhone);
        mEditBean.setVehicleNumber(stat.vehicleNumber);
        mEditBean.setIcon(stat.icon.isEmpty() ? "other" : stat.icon);
        String color=stat.vehicleColor==null?"":stat.vehicleColor;
        mEditBean.setVehicleColor(color);
        mEditBean.setTotalKm(stat.totalKm);
        String[] alliconstr = stat.allIcon.split(",");
        ArrayList<IconBean> iconList = new ArrayList<IconBean>();
        for (int i = 0; i < alliconstr.length; i++) {
            iconList.add(getIconBean(alliconstr[i]));
        }
        mEditBean.setAllIcon(iconList);
    }

    /**
     * Selection is a case-insensitive match against the bean's current icon, so "Truck" matches
     * "truck".
     */
    private IconBean getIconBean(String icon) {
        IconBean iconBean = new IconBean();
        iconBean.setIconSrc(icon);
        boolean hasSelect = false;
        if (icon.equalsIgnoreCase(mEditBean.getIcon())) {
            hasSelect = true;
        } else {
            hasSelect = false;
        }
        iconBean.setSelect(hasSelect);
        return iconBean;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with any other request or result code are ignored, leaving the shown details
        // unchanged.
        if (requestCode == REQUESTCODE) if (RESULTCODE == resultCode) {
            getDeviceDetails();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so no further events reach this activity after
        // it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onGetAddress(String data) {
        mDeviceAddrTv.setText(data);
    }
}
