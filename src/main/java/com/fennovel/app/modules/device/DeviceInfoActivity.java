/*
 * Fetches a device's owner and device details from the server with the "getCarOwnerDetail" call
 * for the "imei" extra, then shows them in two DeviceItemParentView groups along with a grid of
 * equipment photos. onCreate sets the dividers, registers with EventBus, attaches the photo
 * adapter and sends the request. onEventMainThread fills both groups from the reply, and shows or
 * hides the grid. Tapping a photo opens DeviceIconActivity with every photo URL and the tapped
 * index.
 */
package com.fennovel.app.modules.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.DeviceInfo;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.BaseViewHolderAdapter;
import com.fennovel.app.views.DeviceItemParentView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import cz.msebera.android.httpclient.util.TextUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_device_info)
public class DeviceInfoActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @ViewInject(R.id.device_info_top)
    DeviceItemParentView mItemTop;

    @ViewInject(R.id.device_info_bottom)
    DeviceItemParentView mItemBottom;

    @ViewInject(R.id.device_icon)
    GridView gridView;

    @ViewInject(R.id.ll_device_icon)
    LinearLayout linearLayout;

    private DeviceIconAdapter mIconAdapter;

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(R.string.common_detail_text);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

        Drawable drawable = getResources().getDrawable(R.drawable.device_info_item_divider);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the icon's size, without allocating a bitmap, to work out the divider's left
        // inset.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.drawable.driver_name_icon, options);

        // The divider starts the icon's width plus 20dp in from the left, which lines it up past
        // the icon column; it is inset 1dp on the right.
        int inset1 = options.outWidth + Functions.dip2px(this, 20);
        int inset2 = Functions.dip2px(this, 1);
        InsetDrawable insetDrawable = new InsetDrawable(drawable, inset1, 0, inset2, 0);
        mItemBottom.setDividerDrawable(insetDrawable);
        mItemTop.setDividerDrawable(insetDrawable);
        mIconAdapter = new DeviceIconAdapter(this, getImageLoaderHelper());
        gridView.setAdapter(mIconAdapter);
        gridView.setOnItemClickListener(this);
        getDeviceInfo();
    }

    public void getDeviceInfo() {
        showProgressDialog("请稍后...");
        // The reply arrives in onEventMainThread and closes this progress dialog.
        mSProxy.Method("getCarOwnerDetail", getIntent().getStringExtra("imei"));
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(EventBusModel<PackageModel<DeviceInfo>> event) {
        if (C.message.getSuccessFlag("getCarOwnerDetail").equals(event.flag)) {
            closeProgressDialog();
            if (event.getCode() == 0) {
                DeviceInfo deviceInfo = (DeviceInfo) event.getData().getData();
                List<String> addressList = deviceInfo.getAddressList();
                // The values are passed to mItemTop in this order: owner name, phone, plate,
                // model, frame number, colour, home address, work address, then any extra
                // addresses.
                List<String> top = new ArrayList<>();
                top.add(deviceInfo.getCarOwnerName());
                top.add(deviceInfo.getCarOwnerPhone());
                top.add(deviceInfo.getCarPlateNumber());
                top.add(deviceInfo.getCarModel());
                top.add(deviceInfo.getCarFrameNumber());
                top.add(deviceInfo.getCarColor());
                top.add(deviceInfo.getHomeAddress());
                top.add(deviceInfo.getWorkAddress());
                if (addressList != null && !addressList.isEmpty()) {

                    for (int i = 0; i < addressList.size(); i++) {
                        String address = addressList.get(i);
                        // Null or empty extra addresses are left out and are not added as blank
                        // entries.
                        if (!TextUtils.isEmpty(address)) {
                            top.add(address);
                        }
                    }

                }
                String[] bottom = {
                        deviceInfo.getImei(),
                        deviceInfo.getDeviceType(),
                        deviceInfo.getDeviceName(),
                        deviceInfo.getOrgName(),
                        deviceInfo.getRemark()
                };
                mItemTop.refreshChildText(1, top.toArray(new String[]{}));
                mItemBottom.refreshChildText(1, bottom);

                List<String> iconList = deviceInfo.getEquipmentFiles();
                // The photo section is shown only when at least one equipment file URL came back.
                if (iconList != null && !iconList.isEmpty()) {
                    linearLayout.setVisibility(View.VISIBLE);
                    mIconAdapter.setData(iconList);
                } else {
                    linearLayout.setVisibility(View.GONE);
                }

            } else {
                showToast(RetCode.getCodeMsg(getApplicationContext(), event.getCode()));
            }
        } else if (C.message.getFailureFlag("getCarOwnerDetail").equals(event.flag)) {
            closeProgressDialog();
            showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DeviceIconAdapter adapter = (DeviceIconAdapter) parent.getAdapter();
        Intent intent = new Intent(this, DeviceIconActivity.class);
        intent.putExtra("currentItem", position);
        // The list is copied into an ArrayList because the intent extra needs that type.
        intent.putStringArrayListExtra("iconUrls", new ArrayList<>(adapter.getList()));
        startActivity(intent);
    }

    /**
     * The grid adapter for equipment photos. The image options show a placeholder while loading,
     * on failure and for empty URLs. They use no memory or disk cache, and reset each recycled
     * cell so it doesn't briefly show an older photo.
     */
    class DeviceIconAdapter extends BaseViewHolderAdapter<String, DeviceIconAdapter.ViewHolder> {

        private final DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.placeholder)
                .showImageForEmptyUri(R.drawable.placeholder)
                .showImageOnLoading(R.drawable.placeholder).cacheInMemory(false)
                .cacheOnDisk(false).bitmapConfig(Bitmap.Config.ARGB_8888)
                .resetViewBeforeLoading(true).build();

        DeviceIconAdapter(Context context, ImageHelper imageHelper) {
            super(context, imageHelper);
        }

        @Override
        @SuppressLint("InflateParams")
        public View createItemView(LayoutInflater inflater, int itemViewType) {
            ImageView imageView = (ImageView) inflater.inflate(R.layout.device_icon_layout, null);
            int screenWidth = Functions.getScreenWidth(mCtx);
            // The square cell size is screen width minus six 10dp gaps, divided over three
            // columns. For example, at 1080px and 30px per 10dp: (1080 - 180) / 3 = 300px.
            int width = (screenWidth - Functions.dip2px(mCtx, 10) * 6) / 3;
            imageView.setLayoutParams(new AbsListView.LayoutParams(width, width));
            return imageView;
        }

        @Override
        public ViewHolder createAndBindViewHolder(View view, int itemViewType) {
            return new ViewHolder((ImageView) view);
        }

        @Override
        public void bindDataToView(ViewHolder holder, String s, int position) {
            // Loads through the activity's image helper with the options above.
            DeviceInfoActivity.this.mImageHelper.loadCustomerImage(s, holder.mImageView, options);
        }

        public class ViewHolder {
            ImageView mImageView;

            public ViewHolder(ImageView imageView) {
                mImageView = imageView;
            }
        }
    }
}
