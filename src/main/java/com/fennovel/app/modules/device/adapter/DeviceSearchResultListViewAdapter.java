/*
 * Fills each row of a device search list with one Device: an icon tinted by device state, the
 * name, account, IMEI, status text and location type, plus click handlers on the row and its four
 * action buttons. createItemView inflates a row and createAndBindViewHolder looks up its views
 * once and sets the fixed button labels. bindDataToView then runs for every bind of a position and
 * sets everything else. A web-map flag read from shared preferences at click time chooses between
 * web-map and native-map screens for the row, track and history actions. The command button opens
 * either a command screen or a navigation screen, depending on an order flag read once when the
 * adapter is built.
 */
package com.fennovel.app.modules.device.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.modules.BaseViewHolderAdapter;
import com.fennovel.app.modules.device.CommandActivity;
import com.fennovel.app.modules.device.DevicePointActivity;
import com.fennovel.app.modules.device.DevicePointWebActivity;
import com.fennovel.app.modules.device.DeviceSingleActivity;
import com.fennovel.app.modules.device.DeviceSingleWebActivity;
import com.fennovel.app.modules.device.DeviceTrackActivity;
import com.fennovel.app.modules.device.DeviceTrackWebActivity;
import com.fennovel.app.modules.device.MoreOperationActivity;
import com.fennovel.app.modules.device.NavigationActivity;
import com.fennovel.app.utils.Constant;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;

public class DeviceSearchResultListViewAdapter extends BaseViewHolderAdapter<Device, DeviceSearchResultListViewHolder> {

    //追车 / 指令切换
    private boolean hasOrderFlag = MainApplication.getInstance().getOrderFlag();
    /**
     * Private preferences file named by SharedPre.WEB_MAP_SHARED. Each click handler reads
     * IS_SHOW_WEB_MAP from it at click time, so a change to that setting takes effect on the next
     * click without a rebind.
     */
    private SharedPreferences mSharedPreferences;

    /**
     * Helper built by this adapter from mCtx. bindDataToView uses it to get a Bitmap for the icon
     * URL and, for moving and default rows, to load that URL straight into the row's ImageView.
     */
    private ImageHelper mImageHelper;

    /**
     * Holds only the last value read by a click handler. Every handler rereads it just before use,
     * so no logic depends on what it held between clicks.
     */
    private boolean mIsShowWebMap;

    /**
     * The imageHelper argument goes only to the base constructor, and this adapter keeps its own
     * helper. mCtx is read right after super, so it must already be set by the base class.
     */
    public DeviceSearchResultListViewAdapter(Context context, ImageHelper imageHelper) {
        super(context, imageHelper);
        mImageHelper = new ImageHelper(mCtx);
        mSharedPreferences = mCtx.getSharedPreferences(SharedPre.WEB_MAP_SHARED, Context.MODE_PRIVATE);
    }

    @Override
    public View createItemView(LayoutInflater layoutinflater, int viewType) {
        // Inflates with a null parent, so the row is not attached here and its root layout params
        // are not resolved against any parent.
        return layoutinflater.inflate(R.layout.device_searchlist_item, null);
    }

    @Override
    public DeviceSearchResultListViewHolder createAndBindViewHolder(View convertView, int itemViewType) {
        // Runs once per new row view. The four button labels are set here, but tv_command's text
        // is set again in bindDataToView on every bind, so the label set here is always replaced.
        DeviceSearchResultListViewHolder holder = new DeviceSearchResultListViewHolder();
        holder.ll_car = convertView.findViewById(R.id.ll_car);
        holder.icon = (ImageView) convertView.findViewById(R.id.device_list_item_car_img);
        holder.tv_name = (TextView) convertView.findViewById(R.id.device_list_item_car_name);
        holder.tv_time = (TextView) convertView.findViewById(R.id.device_list_item_car_time);
        holder.tv_account = (TextView) convertView.findViewById(R.id.device_searchlist_item_account);
        holder.tv_state = (TextView) convertView.findViewById(R.id.device_list_item_car_state);
        holder.tv_imei = (TextView) convertView.findViewById(R.id.device_list_item_car_imei);
        holder.tv_distance = (TextView) convertView.findViewById(R.id.device_list_item_car_distance);

        holder.tv_track = (TextView) convertView.findViewById(R.id.device_list_item_track);
        holder.tv_history = (TextView) convertView.findViewById(R.id.device_list_item_history);
        holder.tv_command = (TextView) convertView.findViewById(R.id.device_list_item_command);
        holder.tv_more = (TextView) convertView.findViewById(R.id.device_list_item_more);
        holder.tv_track.setText(LanguageUtil.getInstance().getString("common_track"));
        holder.tv_history.setText(LanguageUtil.getInstance().getString("common_trace"));
        holder.tv_command.setText(LanguageUtil.getInstance().getString("common_commond"));
        holder.tv_more.setText(LanguageUtil.getInstance().getString("main_list_more"));

        return holder;
    }

    /**
     * Picks the row look in three tiers: disabled or unactivated devices first, then expired ones,
     * then the status codes "0" offline, "1" static, "2" moving, or anything else. time,
     * shutDownStatus, activationFlag, expireFlag, status, speedType and posType are dereferenced
     * without null checks, so each must be non-null.
     */
    @Override
    public void bindDataToView(DeviceSearchResultListViewHolder holder, final Device pDevice, int position) {

        // Both texts start empty. An empty time text later hides tv_time whatever the branches
        // chose.
        String time_text = "";
        String state_text = "";

        // The idle-time text is computed only when the device reports a time; a time of "" leaves
        // the row without one.
        if (!pDevice.time.equals("")) {
            time_text = Functions.getIdelTiem(pDevice.time);
        }
        // Built from the device icon and screen width (see getPngName). The same URL is used for
        // the local bitmap and for the async loads in the moving and default cases.
        String icon = getPngName(pDevice);
        Bitmap bitmap = mImageHelper.getBitmap(icon);
        // A recycled row drops the previous device's pending load, and a missing bitmap falls back
        // to the default icon, so the grey and dimmed variants always show this device's icon.
        ImageLoader.getInstance().cancelDisplayTask(holder.icon);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(mCtx.getResources(), R.drawable.device_list_icon);
        }
        // A null or empty orgName makes the account line INVISIBLE, which keeps its space in the
        // layout, unlike GONE.
        if (pDevice.orgName != null && !pDevice.orgName.equals("")) {
            holder.tv_account.setVisibility(View.VISIBLE);
            holder.tv_account.setText(pDevice.orgName);
        } else {
            holder.tv_account.setVisibility(View.INVISIBLE);
        }

        // Disabled wins the text choice: a device that is both disabled and unactivated shows the
        // stop-used text. Both cases get a fully desaturated icon, grey text, and hidden time and
        // distance.
        if (pDevice.shutDownStatus.equalsIgnoreCase("DISABLE") || pDevice.activationFlag.equals("0")) {
            bitmap = toGrayscale(bitmap, 0);
            // toGrayscale returns null only for a null input. If that happens the ImageView is not
            // updated and keeps whatever image the recycled row last had.
            if (bitmap != null) {
                holder.icon.setImageBitmap(bitmap);
            }
            holder.tv_state.setTextColor(mCtx.getResources().getColor(R.color.common_color_bcbcbc));
            state_text = pDevice.shutDownStatus.equalsIgnoreCase("DISABLE") ? LanguageUtil.getInstance().getString("device_stop_used") : LanguageUtil.getInstance()
                    .getString("main_device_status_unactivated");

            holder.tv_time.setVisibility(View.GONE);
            holder.tv_name.setTextColor(mCtx.getResources().getColor(R.color.common_color_bcbcbc));
            holder.tv_imei.setTextColor(mCtx.getResources().getColor(R.color.common_color_bcbcbc));
            holder.tv_distance.setTextColor(mCtx.getResources().getColor(R.color.common_color_bcbcbc));
            holder.tv_distance.setVisibility(View.GONE);

        } else {
            // Expiry is checked only for devices that are enabled and activated. It gets the same
            // grey look as the tier above, with its own status text.
            if (pDevice.expireFlag.equals("0")) {
                //设备过期
                bitmap = toGrayscale(bitmap, 0);
                if (bitmap != null) {
                    holder.icon.setImageBitmap(bitmap);
                }
                holder.tv_state.setTextColor(mCtx.getResources().getColor(R.color.common_color_bcbcbc));
                state_text = LanguageUtil.getInstance().getString("device_expire");

                holder.tv_time.setVisibility(View.GONE);
                holder.tv_name.setTextColor(mCtx.getResources().getColor(R.color.common_color_bcbcbc));
                holder.tv_imei.setTextColor(mCtx.getResources().getColor(R.color.common_color_bcbcbc));
                holder.tv_distance.setTextColor(mCtx.getResources().getColor(R.color.common_color_bcbcbc));
                holder.tv_distance.setVisibility(View.GONE);

            } else {
                // An earlier bind of this recycled row may have hidden these views, so they are
                // shown again before the status cases and the later empty checks decide.
                holder.tv_time.setVisibility(View.VISIBLE);
                holder.tv_distance.setVisibility(View.VISIBLE);
                // A switch on a String calls hashCode on it, so a null status throws here.
                switch (pDevice.status) {
                    case "0":
                        //离线
                        bitmap = toGrayscale(bitmap, 0);
                        if (bitmap != null) {
                            holder.icon.setImageBitmap(bitmap);
                        }
                        holder.tv_state.setTextColor(mCtx.getResources().getColor(R.color.common_color_bcbcbc));
                        state_text = LanguageUtil.getInstance().getString("main_device_status_offline");

                        holder.tv_time.setTextColor(mCtx.getResources().getColor(R.color.common_color_bcbcbc));
                        holder.tv_name.setTextColor(mCtx.getResources().getColor(R.color.common_color_bcbcbc));
                        holder.tv_imei.setTextColor(mCtx.getResources().getColor(R.color.common_color_bcbcbc));
                        holder.tv_distance.setTextColor(mCtx.getResources().getColor(R.color.common_color_bcbcbc));
                        break;
                    // Static devices are darkened rather than greyed: getTransparentBitmap with
                    // degree 10 scales RGB by (10 + 64) / 128 = 0.578125 and keeps alpha. Time
                    // text is shown in the same red as the state.
                    case "1":
                        //静止
                        bitmap = getTransparentBitmap(bitmap, 10);
                        if (bitmap != null) {
                            holder.icon.setImageBitmap(bitmap);
                        }
                        holder.tv_state.setTextColor(mCtx.getResources().getColor(R.color.common_color_f10627));
                        state_text = LanguageUtil.getInstance().getString("main_device_status_static");

                        holder.tv_time.setTextColor(mCtx.getResources().getColor(R.color.common_color_f10627));
                        holder.tv_name.setTextColor(mCtx.getResources().getColor(R.color.common_text_4));
                        holder.tv_imei.setTextColor(mCtx.getResources().getColor(R.color.common_color_5d5d5d));
                        holder.tv_distance.setTextColor(mCtx.getResources().getColor(R.color.common_color_9a9a9a));
                        break;
                    // Loads the icon by URL instead of using the decoded bitmap, and hides
                    // tv_time, so a moving row never shows idle time.
                    case "2":
                        //运动
                        mImageHelper.loadImage(icon, holder.icon);
                        holder.tv_state.setTextColor(mCtx.getResources().getColor(R.color.common_color_4bde1c));
                        state_text = LanguageUtil.getInstance().getString("main_device_status_running");

                        holder.tv_time.setVisibility(View.GONE);
                        holder.tv_name.setTextColor(mCtx.getResources().getColor(R.color.common_text_4));
                        holder.tv_imei.setTextColor(mCtx.getResources().getColor(R.color.common_color_5d5d5d));
                        holder.tv_distance.setTextColor(mCtx.getResources().getColor(R.color.common_color_9a9a9a));
                        break;
                    // Any other status code loads the icon like the moving case but sets no state
                    // text. tv_state stays empty unless the online rule below fills it.
                    default:
                        mImageHelper.loadImage(icon, holder.icon);

                        holder.tv_state.setTextColor(mCtx.getResources().getColor(R.color.common_color_bcbcbc));
                        holder.tv_name.setTextColor(mCtx.getResources().getColor(R.color.common_text_4));
                        holder.tv_imei.setTextColor(mCtx.getResources().getColor(R.color.common_color_5d5d5d));
                        holder.tv_distance.setTextColor(mCtx.getResources().getColor(R.color.common_color_9a9a9a));
                        break;
                }

                // A speedType other than "0" on any non-offline status replaces the label with the
                // online text and clears the time. For example, status "1" with speedType "1"
                // shows online without a time, but keeps the static colors and darkened icon.
                if (!pDevice.speedType.equalsIgnoreCase("0") && !pDevice.status.equalsIgnoreCase("0")) {
                    //在线状态
                    state_text = LanguageUtil.getInstance().getString("common_online");
                    time_text = "";
                }
            }

        }
        // Visibility is set in the branches and then overridden here, so an empty time text hides
        // tv_time even where a branch had made it visible.
        holder.tv_time.setText(time_text);
        if (holder.tv_time.getText().equals("")) {
            holder.tv_time.setVisibility(View.GONE);
        }
        holder.tv_state.setText(state_text);
        // Shows the owner and plate text when present and falls back to deviceName when it is null
        // or empty.
        holder.tv_name.setText(TextUtils.isEmpty(pDevice.carOwnerAndPlateNumber) ? pDevice.deviceName : pDevice.carOwnerAndPlateNumber);
        // Appends pDevice.getEquipTypeS() directly after the IMEI, with no separator added here.
        holder.tv_imei.setText("IMEI:" + pDevice.imei + pDevice.getEquipTypeS());
        String locationType = "";
        // A switch on a null posType throws. A type that is not listed matches no case and leaves
        // locationType empty, the same as "".
        switch (pDevice.posType) {
            case "GPS":
                locationType = LanguageUtil.getInstance().getString("main_device_list_locate_gps");
                break;
            case "LBS":
                locationType = LanguageUtil.getInstance().getString("main_device_list_locate_lbs");
                break;
            case "WIFI":
                locationType = LanguageUtil.getInstance().getString("main_device_list_locate_wifi");
                break;
            case "BEACON":
                locationType = LanguageUtil.getInstance().getString("main_device_list_locate_bluetooth");
                break;
            case "":
                locationType = "";
                break;
        }
        // An empty location type hides tv_distance even where the status branch showed it. The
        // prefix label is still written as its text.
        if (locationType.isEmpty()) {
            holder.tv_distance.setVisibility(View.GONE);
        }
        holder.tv_distance.setText(LanguageUtil.getInstance().getString("trace_point_locate_type2") + locationType);
        // Click handlers are created on every bind and capture this bind's pDevice, so a recycled
        // row acts on the device last bound to it. Disabled devices, and devices with
        // activationFlag "1" and expireFlag "0", get a toast instead of opening a screen.
        holder.ll_car.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (pDevice.shutDownStatus.equalsIgnoreCase("DISABLE")) {
                    ToastUtil.showToast(mCtx, LanguageUtil.getInstance().getString("device_stop_use_provider"));
                } else if (pDevice.activationFlag.equalsIgnoreCase("1") && pDevice.expireFlag.equalsIgnoreCase("0")) {
                    ToastUtil.showToast(mCtx, LanguageUtil.getInstance().getString("user_cant_use_device"));
                } else {
                    // The single-device screen gets the device as a Parcelable and the adapter's
                    // whole current list under "arraylist". The cast requires getList to return a
                    // Serializable list.
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("device", pDevice);
                    //设备列表
                    bundle.putSerializable("arraylist", (Serializable) getList());
                    // Defaults to false, so the native map screen opens until the web-map setting
                    // has been stored as true.
                    mIsShowWebMap = mSharedPreferences.getBoolean(SharedPre.IS_SHOW_WEB_MAP, false);
                    Intent intent;
                    if (mIsShowWebMap) {
                        intent = new Intent(mCtx, DeviceSingleWebActivity.class);
                    } else {
                        intent = new Intent(mCtx, DeviceSingleActivity.class);
                    }
                    intent.putExtras(bundle);
                    mCtx.startActivity(intent);
                }
            }
        });

        // Unlike the row click, track sends the IMEI, name and flags as plain strings, plus the
        // device list.
        holder.tv_track.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (pDevice.shutDownStatus.equalsIgnoreCase("DISABLE")) {
                    ToastUtil.showToast(mCtx, LanguageUtil.getInstance().getString("device_stop_use_provider"));
                } else if (pDevice.activationFlag.equalsIgnoreCase("1") && pDevice.expireFlag.equalsIgnoreCase("0")) {
                    ToastUtil.showToast(mCtx, LanguageUtil.getInstance().getString("user_cant_use_device"));
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("imei", pDevice.imei);
                    bundle.putString("devicename", pDevice.getCarOwnerAndPlateNumber());

                    bundle.putString("speedType", pDevice.speedType);
                    bundle.putString("ActivationFlag", pDevice.activationFlag);
                    bundle.putString("ExpireFlag", pDevice.expireFlag);
                    //设备列表
                    bundle.putSerializable("arraylist", (Serializable) getList());

                    // The user id is added only when a user exists and has an id; otherwise the
                    // extra is left out.
                    if (GlobalData.getUser() != null)
                        if (GlobalData.getUser().id != null) {
                            bundle.putSerializable("userid", GlobalData.getUser().id);
                        }
                    mIsShowWebMap = mSharedPreferences.getBoolean(SharedPre.IS_SHOW_WEB_MAP, false);
                    Intent intent;
                    if (mIsShowWebMap) {
                        intent = new Intent(mCtx, DeviceTrackWebActivity.class);
                    } else {
                        intent = new Intent(mCtx, DeviceTrackActivity.class);
                    }
                    intent.putExtras(bundle);
                    mCtx.startActivity(intent);
                }
            }
        });
        // History sends icon, trip and OBD flags with the IMEI and name, but not the device list.
        holder.tv_history.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (pDevice.shutDownStatus.equalsIgnoreCase("DISABLE")) {
                    ToastUtil.showToast(mCtx, LanguageUtil.getInstance().getString("device_stop_use_provider"));
                } else if (pDevice.activationFlag.equalsIgnoreCase("1") && pDevice.expireFlag.equalsIgnoreCase("0")) {
                    ToastUtil.showToast(mCtx, LanguageUtil.getInstance().getString("user_cant_use_device"));
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("imei", pDevice.imei);
                    bundle.putString("icon", pDevice.icon);
                    bundle.putString("devicename", pDevice.getCarOwnerAndPlateNumber());
                    bundle.putString("tripflag", pDevice.tripFlag);
                    bundle.putString("isobd", pDevice.isOBDflag);

                    mIsShowWebMap = mSharedPreferences.getBoolean(SharedPre.IS_SHOW_WEB_MAP, false);
                    Intent intent;
                    if (mIsShowWebMap) {
                        intent = new Intent(mCtx, DevicePointWebActivity.class);
                    } else {
                        intent = new Intent(mCtx, DevicePointActivity.class);
                    }
                    intent.putExtras(bundle);
                    mCtx.startActivity(intent);
                }
            }
        });
        //有订单标记时显示指令，否则显示追车
        if (hasOrderFlag) {
            holder.tv_command.setText(LanguageUtil.getInstance().getString("common_commond"));

        } else {
            // hasOrderFlag is fixed for the adapter's lifetime, so every row takes the same
            // branch. The chase-car top drawable is set only here and is never cleared by another
            // bind.
            holder.tv_command.setText("追车");
            holder.tv_command.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.device_chase_car, 0, 0);
        }
        holder.tv_command.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Without the order flag the button opens navigation for this IMEI and skips the
                // test-account and device checks. The cast requires mCtx to be an Activity.
                if (!hasOrderFlag) {
                    Bundle bundle = new Bundle();
                    bundle.putString("imei", pDevice.imei);
                    NavigationActivity.start_((Activity) mCtx, bundle);
                    return;
                }
                // Test accounts are refused before any device check, so they get this toast even
                // for disabled devices.
                if (Functions.isTasteAccount(mCtx)) {
                    ToastUtil.showToast(mCtx, LanguageUtil.getInstance().getString("protocol_test_account_no_right"));
                } else if (pDevice.shutDownStatus.equalsIgnoreCase("DISABLE")) {
                    ToastUtil.showToast(mCtx, LanguageUtil.getInstance().getString("device_stop_use_provider"));
                } else if (pDevice.activationFlag.equalsIgnoreCase("1") && pDevice.expireFlag.equalsIgnoreCase("0")) {
                    ToastUtil.showToast(mCtx, LanguageUtil.getInstance().getString("user_cant_use_device"));
                } else {
                    Intent intent = new Intent(mCtx, CommandActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("imei", pDevice.imei);
                    bundle.putString("icon", pDevice.icon);
                    intent.putExtras(bundle);
                    mCtx.startActivity(intent);
                }
            }
        });
        // Applies the same disabled and activation checks as the row click, then passes the device
        // and the list as intent extras rather than through a Bundle.
        holder.tv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (pDevice.shutDownStatus.equalsIgnoreCase("DISABLE")) {
                    ToastUtil.showToast(mCtx, LanguageUtil.getInstance().getString("device_stop_use_provider"));
                } else if (pDevice.activationFlag.equalsIgnoreCase("1") && pDevice.expireFlag.equalsIgnoreCase("0")) {
                    ToastUtil.showToast(mCtx, LanguageUtil.getInstance().getString("user_cant_use_device"));
                } else {
                    Intent intent = new Intent(mCtx, MoreOperationActivity.class);
                    intent.putExtra("device", pDevice);
                    //设备列表
                    intent.putExtra("arraylist", (Serializable) getList());

                    mCtx.startActivity(intent);
                }
            }
        });
    }

    /**
     * Builds the icon URL from Constant.ICON_HOST: a null or empty icon gives list_other,
     * otherwise list_ plus the icon. A screen width above 720 selects the _3 file, otherwise _2.
     * For example, icon "car" at width 1080 gives ICON_HOST + "list_car_3.png".
     */
    private String getPngName(Device pDevice) {
        StringBuffer sb = new StringBuffer(Constant.ICON_HOST);
        sb.append(TextUtils.isEmpty(pDevice.icon) ? "list_other" : "list_" + pDevice.icon);

        if (GlobalData.mScreenWidth > 720) {
            sb.append("_3.png");
        } else {
            sb.append("_2.png");
        }

        return sb.toString();
    }

    /**
     * 按给定饱和度重绘图片
     *
     * @param bmpOriginal
     * @param degree：饱和度
     * @return
     */
    public static Bitmap toGrayscale(Bitmap bmpOriginal, double degree) {
        // Draws the original into a new same-size ARGB_8888 bitmap through a saturation matrix, so
        // the result is a separate bitmap. Degree 0 gives full grey and 1 keeps the colors. A null
        // input is returned unchanged.
        if (bmpOriginal != null) {
            Paint paint = new Paint();
            int width, height;
            height = bmpOriginal.getHeight();
            width = bmpOriginal.getWidth();
            Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bmpGrayscale);
            ColorMatrix cm = new ColorMatrix();

            cm.setSaturation((float) degree);
            paint.setColorFilter(new ColorMatrixColorFilter(cm));
            c.drawBitmap(bmpOriginal, 0, 0, paint);
            return bmpGrayscale;
        } else {
            return bmpOriginal;
        }
    }

    /**
     * 按 (degree + 64) / 128 缩放图片的 RGB 分量
     *
     * @param bmpOriginal
     * @param degree
     * @return
     */
    private Bitmap getTransparentBitmap(Bitmap bmpOriginal, int degree) {
        Bitmap bmp = null;
        // A null input returns null, so callers must keep their null guard before setting the
        // image.
        if (bmpOriginal == null) return null;

        // 下面的代码缩放颜色分量，透明度保持不变
        bmp = Bitmap.createBitmap(bmpOriginal.getWidth(), bmpOriginal.getHeight(), Bitmap.Config.ARGB_8888);
        // Dividing by 128.0 keeps the scale fractional. Degree 10 gives 0.578125 and darkens the
        // image, degree 64 gives 1.0 and keeps it unchanged, and larger degrees brighten it, with
        // each channel clamped to 255.
        float scale = (float) ((degree + 64) / 128.0);
        // The matrix is row-major 4x5, with rows R, G, B, A. The diagonal scales R, G and B by
        // scale, the A row passes alpha through with factor 1, and all offsets are 0.
        float[] array = {scale, 0, 0, 0, 0, 0, scale, 0, 0, 0, 0, 0, scale, 0, 0, 0, 0, 0, 1, 0};

        ColorMatrix cm = new ColorMatrix();
        cm.set(array);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        // The canvas draws into the new bitmap, so bmpOriginal itself is left unmodified.
        Canvas c = new Canvas(bmp);
        c.drawBitmap(bmpOriginal, 0, 0, paint);

        return bmp;
    }
}
