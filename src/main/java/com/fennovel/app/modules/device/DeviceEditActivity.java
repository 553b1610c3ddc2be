/*
 * Lets the user edit a device's name, vehicle number, SIM, driver name, driver phone, vehicle
 * colour and icon, then sends the values to the server with mSProxy's "UpdateDeviceInfo" call.
 * onCreate registers with EventBus, reads the intent extras into mImei, mEditBean and mOpenType,
 * and then fills the form from mEditBean. The save click sends the trimmed field values plus
 * mIcon. The reply comes back asynchronously to onEventMainThread, which closes the progress
 * dialog and then either finishes the screen or shows the error. Icon grid clicks change mIcon and
 * keep one selected icon in the EditBean's icon list.
 */
package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.EditBean;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.IconBean;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.adapter.DeviceIconGridAdapter;
import com.fennovel.app.views.ContainsEmojiEditText;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

@ContentView(R.layout.device_edit_activity)
public class DeviceEditActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    @ViewInject(R.id.device_edit_layout_save)
    Button mButtonSave;//保存按钮

    @ViewInject(R.id.device_edit_layout_plate)
    ContainsEmojiEditText mDeviceNameEt;       //设备名称

    @ViewInject(R.id.device_edit_layout_sim_num)
    ContainsEmojiEditText mSimNumberEt;        //SIM号

    @ViewInject(R.id.device_edit_layout_car_num)
    ContainsEmojiEditText mVehicleNumberEt;    //车辆号

    @ViewInject(R.id.device_edit_layout_driver)
    ContainsEmojiEditText mDriverNameEt;       //司机名称

    @ViewInject(R.id.device_edit_layout_phone)
    ContainsEmojiEditText mDriverPhoneEt;      //司机电话

    @ViewInject(R.id.device_edit_icon)
    GridView mGridView;                        //设备图标

    /**
     * Read from the "DeviceAddActivity" extra; the value "MainActivity" makes a successful save
     * open MainActivity before finishing.
     */
    private String mOpenType;

    private DeviceIconGridAdapter mAdapter;//设备图标适配器

    /**
     * Read from the "imei" extra and sent as the first argument of UpdateDeviceInfo.
     */
    private String mImei = "";
    /**
     * Icon source sent on save. It stays "other" unless the EditBean carries a non-empty icon, and
     * each grid click replaces it.
     */
    private String mIcon = "other";

    /**
     * Gives the form its starting values and holds the icon list whose select flags onItemClick
     * changes in place.
     */
    public EditBean mEditBean;

    @ViewInject(R.id.tv_device_name)
    TextView tvDeviceName;

    @ViewInject(R.id.tv_car_tim)
    TextView tvCarTim;

    @ViewInject(R.id.tv_sim_tim)
    TextView tvSimTim;

    @ViewInject(R.id.tv_driver_name)
    TextView tvDriverName;

    @ViewInject(R.id.tv_phone)
    TextView tvPhone;

    @ViewInject(R.id.device_edit_icon_tv)
    TextView tvIcon;

    @ViewInject(R.id.tvColorLeft)
    TextView tvColorLeft;

    @ViewInject(R.id.evColorRight)
    ContainsEmojiEditText evColorRight;

    /**
     * Its trimmed text is sent as the last argument of UpdateDeviceInfo.
     */
    @ViewInject(R.id.device_edit_layout_total_km)
    EditText device_edit_layout_total_km;//总里程设置的editText

    @ViewInject(R.id.tv_total_km)
    TextView tv_total_km;//总里程设置的textView

    @ViewInject(R.id.layoutColor)
    LinearLayout layoutColor;//颜色的layout

    @ViewInject(R.id.device_edit_total_km_layout)
    LinearLayout device_edit_total_km_layout;//总里程设置的layout

    @ViewInject(R.id.lineKm)
    View lineKm;

    @ViewInject(R.id.device_edit_sim_layout)
    View simLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering is what lets onEventMainThread receive the UpdateDeviceInfo result;
        // onDestroy unregisters to end delivery.
        EventBus.getDefault().register(this);
        // Must run before initView, because initView reads mEditBean.
        getIntentDatas();
        initView();
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton(false);
        getNavigation().setNavTitle(mLanguageUtil.getString("common_device_edit_text"));//设备编辑
    }

    /**
     * 方法描述：获取由上一个页面传递数据的方法
     */
    private void getIntentDatas() {
        // The starting intent is expected to carry extras with the keys "imei", "editbean" and
        // "DeviceAddActivity".
        Bundle bundle = getIntent().getExtras();
        mImei = bundle.getString("imei");
        this.mEditBean = (EditBean) bundle.getSerializable("editbean");
        this.mOpenType = (String) bundle.get("DeviceAddActivity");
        // A missing bean, or a null or empty icon, leaves mIcon at its default "other".
        if (mEditBean != null &&
                mEditBean.getIcon() != null && !mEditBean.getIcon().isEmpty()) {
            mIcon = mEditBean.getIcon();
        }
    }

    /**
     * 方法描述：初始化页面控件的方法
     */
    private void initView() {
        tvDeviceName.setText(mLanguageUtil.getString("common_device_text"));
        tvCarTim.setText(mLanguageUtil.getString("common_edit_car_text"));
        tvSimTim.setText("SIM");
        tvDriverName.setText(mLanguageUtil.getString("common_edit_driver_text"));
        tvPhone.setText(mLanguageUtil.getString("common_communication_text"));
        tvIcon.setText(mLanguageUtil.getString("common_device_icon_text"));
        mButtonSave.setText(mLanguageUtil.getString("common_save_text"));

        // mEditBean is used here without a null check, so the "editbean" extra is required.
        mDeviceNameEt.setText(this.mEditBean.getDeviceName());
        mVehicleNumberEt.setText(this.mEditBean.getVehicleNumber());
        mSimNumberEt.setText(this.mEditBean.getSim());
        mDriverNameEt.setText(this.mEditBean.getDriverName());
        mDriverPhoneEt.setText(this.mEditBean.getDriverPhone());
        Editable editable = mDeviceNameEt.getText();
        // Puts the cursor after the last character of the prefilled device name.
        Selection.setSelection(editable, editable.length());

        // The adapter gets the same icon list that onItemClick edits, so notifyDataSetChanged
        // shows the new selection.
        mAdapter = new DeviceIconGridAdapter(mEditBean.getAllIcon(), this);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
        tvColorLeft.setText(mLanguageUtil.getString("common_car_color_text"));
        evColorRight.setText(mEditBean.getVehicleColor());

        tv_total_km.setText(mLanguageUtil.getString("common_distance"));

        // With no mileage value, the mileage row and its divider are hidden.
        if (this.mEditBean.getTotalKm() == null) {
            lineKm.setVisibility(View.GONE);
            device_edit_total_km_layout.setVisibility(View.GONE);
        } else {
            device_edit_layout_total_km.setText(this.mEditBean.getTotalKm()+"");
            // Caps the mileage at 9999999.99; for example, typing 12345678 is replaced with
            // 9999999.99.
            setRegion(device_edit_layout_total_km, 0, 9999999.99);
            device_edit_layout_total_km.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Keeps at most two decimals. Deleting from the Editable fires this watcher
                    // again, so longer tails are trimmed one character at a time. Example: for
                    // "1.23456" the dot is at index 1, so index 4 is removed, giving "1.2356",
                    // then "1.236", then "1.23", where 2 decimals stop the loop.
                    String str=editable.toString();
                    int indexOfDotInStr=str.indexOf(".");//得到小数点的位置
                    //1、没有小数点或小数点在第1位时不处理
                    if(indexOfDotInStr<=0){return;}
                    //2、限制小数点后最多2位数字
                    //小数点后超过2位时，删除第3位小数
                    int indexOfHideDigit=indexOfDotInStr+3;
                    // Digits after the dot are length - dot - 1; for "12.345" that is 6 - 2 - 1 =
                    // 3, so the character at index 5 is deleted.
                    if(str.length()-indexOfDotInStr-1>2){
                        editable.delete(indexOfHideDigit,indexOfHideDigit+1);
                    }
                }
            });
        }

        lineKm.setVisibility(View.GONE);
        device_edit_total_km_layout.setVisibility(View.GONE);
    }

    /**
     * The xUtils annotation binds the save button's clicks to this method.
     */
    @OnClick({R.id.device_edit_layout_save}) // 全部的Button控件view的id
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.device_edit_layout_save://保存按钮
                Log.e("yzy", "onClick: "+mDeviceNameEt.getText().toString().trim());
                String s = mDeviceNameEt.getText().toString().trim();
                // A name made of exactly one of these three symbols is cleared and a toast is
                // shown. No request is sent in that case.
                if("☺".equals(s) || "✌".equals(s) || "✊".equals(s)){
                    showToast(mLanguageUtil.getString("common_emoil"), Toast.LENGTH_SHORT);//有识别不了的表情
                    mDeviceNameEt.setText("");
                }else{
                    // The dialog stays open until onEventMainThread sees the success or the
                    // failure flag for UpdateDeviceInfo.
                    showProgressDialog(mLanguageUtil.getString("common_sending_request"));
                    // The argument order is IMEI, device name, vehicle number, driver name, driver
                    // phone, icon, SIM, colour and mileage.
                    mSProxy.Method("UpdateDeviceInfo",
                            mImei,
                            mDeviceNameEt.getText().toString().trim(),
                            mVehicleNumberEt.getText().toString().trim(),
                            mDriverNameEt.getText().toString().trim(),
                            mDriverPhoneEt.getText().toString().trim(),
                            mIcon,
                            mSimNumberEt.getText().toString().trim(),
                            evColorRight.getText().toString().trim(),
                            device_edit_layout_total_km.getText().toString().trim());
                }

                break;
            default:
        }
    }

    /**
     * EventBus calls this on the main thread because of its name; events with flags other than the
     * two UpdateDeviceInfo flags are ignored.
     */
    public void onEventMainThread(EventBusModel elm) {
        if (elm.flag.equals(C.message.getSuccessFlag("UpdateDeviceInfo"))) {
            closeProgressDialog();
            // Code 0 means the server accepted the update; any other code is turned into a message
            // by RetCode.
            if (elm.getCode() == 0) {
                // DeviceDetailActivity.RESULTCODE tells the caller that the edit succeeded.
                setResult(DeviceDetailActivity.RESULTCODE);
                // When opened from MainActivity, the screen returns there by starting it and then
                // finishing.
                if (mOpenType != null && mOpenType.equals("MainActivity")) {
                    //从MainActivity启动过来
                    startActivity(MainActivity.class);
                    finish();
                } else {
                    String byExtra = getIntent().getStringExtra("isAddDeviceFlag");
                    // The value "1" means this edit followed adding a device, so a success toast
                    // is shown before closing.
                    if (byExtra != null && "1".equals(byExtra)) {
                        showToast(mLanguageUtil.getString("device_add_success_added"));//设备添加成功
                    }
                    finish();
                }
            } else {
                showToast(RetCode.getCodeMsg(getApplication(), elm.getCode()));
            }
        } else if (elm.flag.equals(C.message.getFailureFlag("UpdateDeviceInfo"))) {
            closeProgressDialog();
            showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked icon always becomes mIcon, even if it was already selected. Selecting an
        // unselected icon clears every other flag. For example, clicking position 2 of 5 sets
        // positions 0, 1, 3 and 4 to false.
        IconBean iconBean = (IconBean) parent.getItemAtPosition(position);
        mIcon = iconBean.getIconSrc();
        if (iconBean.isSelect()) {
        } else {
            iconBean.setSelect(!iconBean.isSelect());
            // 未选中变选中，需要将其他的选中状态都置false
            for (int i = 0; i < mEditBean.getAllIcon().size(); i++) {
                if (i != position) {
                    mEditBean.getAllIcon().get(i).setSelect(false);
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Adds a watcher that keeps the number within MIN_MARK and MAX_MARK; passing -1 for either
     * bound turns the check off.
     */
    public static void setRegion(final EditText edit, final double MIN_MARK, final double MAX_MARK) {
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only checks edits that start at index 2 or later. Above the maximum, the text
                // becomes the maximum; below the minimum, it becomes the minimum, such as "0.0"
                // for 0. The cursor then moves to the end.
                if (start > 1) {
                    if (MIN_MARK != -1 && MAX_MARK != -1) {
                        double temp = Double.parseDouble(s.toString());
                        if (temp > MAX_MARK) {
                            s = String.valueOf(MAX_MARK);
                            edit.setText(s);
                        } else if (temp < MIN_MARK) {
                            s = String.valueOf(MIN_MARK);
                            edit.setText(s);
                        }
                        edit.setSelection(s.length());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This second check catches values above the maximum that onTextChanged skipped,
                // such as edits near the start of the text.
                if (s != null && !s.equals("")) {
                    if (MIN_MARK != -1 && MAX_MARK != -1) {
                        double temp = 0;
                        try {
                            // Text that doesn't parse leaves temp at 0, so it is never clamped
                            // here.
                            temp = Double.parseDouble(s.toString());
                        } catch (NumberFormatException e) {
                        }
                        if (temp > MAX_MARK) {
                            // setText runs the watchers again, but the clamped value is not above
                            // the maximum, so the recursion stops.
                            edit.setText(String.valueOf(MAX_MARK));
                            edit.setSelection(String.valueOf(MAX_MARK).length());
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });
    }

}
