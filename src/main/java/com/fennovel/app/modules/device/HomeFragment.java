/*
 * Shows the user's devices as markers on a map, refreshes them on a countdown, and opens a bottom
 * panel with the chosen device's details and a paged menu of device functions. A Timer counts down
 * on the UI thread and at zero posts message 0 to mHandler, which requests GetCarList with
 * all-zero bounds on first show and with the visible map bounds afterwards. Replies come back
 * through EventBus into onEventMainThread, which filters the list and posts message 1 so
 * refreshMaker redraws the markers. Tapping a marker or the previous/next buttons runs
 * showDeviceInfo, which requests GetCarDetail; setBottomText fills the panel from the reply and
 * rebuilds the menu. When a list reply reports more than 50 rows, a finished camera move triggers
 * the reload and a background WorkTask merges each page into a cumulative copy set used by the
 * locate button.
 */
package com.fennovel.app.modules.device;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.fennovel.app.GlobalData;
import com.fennovel.app.MainActivity;
import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.SplashActivity;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.MapUtil;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.ShareHelper;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.ADListBean;
import com.fennovel.app.entitys.ADbean;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.DeviceDetail;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.modules.ad.AdWebViewActivity;
import com.fennovel.app.modules.device.adapter.HomeMenuViewPagerGridAdapter;
import com.fennovel.app.modules.message.AlarmActivity;
import com.fennovel.app.utils.CloseUtils;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.utils.FileSaveUtil;
import com.fennovel.app.utils.PermissionUtil;
import com.fennovel.app.views.BatteryView;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.MapControlView;
import com.fennovel.app.views.MarkerView;
import com.fennovel.app.views.SlideBottomPanel;
import com.fennovel.app.views.slide.ViewPagerAdapter;
import com.fennovel.map.Map;
import com.fennovel.map.MapChange;
import com.fennovel.map.MyBitmapDescriptor;
import com.fennovel.map.MyCameraUpdate;
import com.fennovel.map.MyCircleOverlay;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.MyMarker;
import com.fennovel.map.MyMarkerOptions;
import com.fennovel.map.MyProjection;
import com.fennovel.map.listener.OnGetAddressCallback;
import com.fennovel.map.listener.OnLocationListener;
import com.fennovel.map.listener.OnMapLoadedCallback;
import com.fennovel.map.listener.OnMapReadyCallback;
import com.fennovel.map.listener.OnMapStatusChangeCallBack;
import com.fennovel.map.listener.OnMarkerClickListener;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One object serves as map-ready, marker, camera, location, address, panel, checkbox, retry and
 * share listener. Most callbacks read or replace the shared fields below, and all of them run on
 * the main thread except WorkTask's merge and the timer's own tick, which hops back to the UI
 * thread before touching anything.
 */
public class HomeFragment extends BaseFragment implements OnMapReadyCallback, View.OnClickListener,
        AdapterView.OnItemClickListener, OnGetAddressCallback, SlideBottomPanel.OnSilideBottomPanelListener,
        LoadingView.onNetworkRetryListener, OnMapStatusChangeCallBack, OnLocationListener, SlideBottomPanel.OnSlideBottomPanelTitleListiner,
        CompoundButton.OnCheckedChangeListener, ShareHelper.SharePlatformActionListener, ShareHelper.ShareConfirmListener {

    /**
     * Compared with the stored user parent flag in initView and in the switch button's click
     * handler; a match shows the account-switch image and lets the tap open SwitchUserActivity.
     */
    public static final String USER_CAN_CHANGE_ACCOUNT = "1"; // 可以切换账号
    /**
     * A stored user type equal to this hides the switch button in initView, whatever the parent
     * flag says.
     */
    public static final String USER_TYPE_LIMIT = "2"; // 不显示切换按钮
    /**
     * A stored user type equal to this turns the switch button into an add-device button that
     * opens DeviceAddActivity.
     */
    public static final String USER_CAN_ADD_DEVICE = "3"; // 可以增加设备

    /**
     * Set in onAttach only when the host is a MainActivity; onActivityCreated takes the share
     * helper from it and onActivityResult checks GPS state through it.
     */
    MainActivity mMainActivity;
    @ViewInject(R.id.main_home_foot_arrow_down)
    CheckBox mFootArrowDownUp;
    @ViewInject(R.id.main_home_foot_orbit)
    TextView tvTrace;
    @ViewInject(R.id.main_home_foot_track)
    TextView tvTrack;
    @ViewInject(R.id.main_home_foot_title)
    TextView mDeviceName;
    @ViewInject(R.id.main_home_slideView)
    SlideBottomPanel mBottomPanel;
    @ViewInject(R.id.main_home_foot_controller)
    RelativeLayout mFunctions;
    /**
     * View returned by Map.getMap in onActivityCreated; onHiddenChanged toggles it between visible
     * and invisible along with the fragment.
     */
    public View mMapView;
    /**
     * Created in onActivityCreated before any callback can reach it; most methods call into it
     * without a null check, so it must exist before the timer or map callbacks fire.
     */
    private Map mMap;

    @ViewInject(R.id.main_home_foot_power_state1)
    TextView main_home_foot_power_state1;

    @ViewInject(R.id.main_home_foot_power_state2)
    TextView main_home_foot_power_state2;

    @ViewInject(R.id.device_detail_battery_chongdian)
    ImageView device_detail_battery_chongdian;

    @ViewInject(R.id.main_home_foot_drive_status)
    TextView mDviceStatus;
    @ViewInject(R.id.main_home_foot_stitic_time)
    TextView mStaticTime;
    @ViewInject(R.id.main_home_foot_acc_status)
    TextView mAccstatus;
    @ViewInject(R.id.main_home_foot_device_speed)
    TextView mDeviceSpeed;
    @ViewInject(R.id.main_home_foot_total_mileage)
    TextView mTotalMileage;
    @ViewInject(R.id.main_home_foot_addr)
    TextView mAddress;
    @ViewInject(R.id.main_home_foot_see_addr)
    TextView mSearchAddr;
    @ViewInject(R.id.main_home_foot_locate_type)
    TextView mLocateType;
    @ViewInject(R.id.main_home_foot_locate_num)
    TextView mGPSNumber;
    @ViewInject(R.id.main_home_foot_locate_time)
    TextView mLocateTime;
    @ViewInject(R.id.main_home_foot_communicate_time)
    TextView mCommunicateTime;
    @ViewInject(R.id.main_home_foot_before_car)
    FrameLayout mFLbefor;
    @ViewInject(R.id.main_home_foot_before_next)
    FrameLayout mFLnext;
    @ViewInject(R.id.iv_main_home_foot_before_car)
    ImageView mBeforeDevice;
    @ViewInject(R.id.iv_main_home_foot_before_next)
    ImageView mNextDevice;
    @ViewInject(R.id.device_home_foot_loadingview)
    LoadingView mLoadingView;
    /**
     * Request code for SwitchUserActivity; onActivityResult resets the map and device lists only
     * when this comes back together with RESULTCODE.
     */
    public static final int REQUESTCODE = 66;
    public static final int RESULTCODE = 55;
    @ViewInject(R.id.control_view)
    MapControlView mMapControlView;
    @ViewInject(R.id.notice_anim_image)
    ImageView imageNotice;

    @ViewInject(R.id.iv_sousuo)
    ImageView mIvSousuo;
    @ViewInject(R.id.iv_refresh)
    ImageView mIvRefresh;
    @ViewInject(R.id.account_swich)
    private ImageButton mAccountSwich;
    private SharedPre sharedPre;

    /**
     * Copied from each detail reply in setBottomText and handed on as "isobd" to the trip and
     * control screens.
     */
    private String isOBDflag = "";


    @ViewInject(R.id.device_detail_battery_layout)
    LinearLayout mBatteryLayout;// 电量

    @ViewInject(R.id.device_detail_batteryView)
    BatteryView mBatteryView;

    @ViewInject(R.id.device_detail_batteryView_tv)
    TextView mBatteryText;

    @ViewInject(R.id.ll_dot)
    LinearLayout mLlDot;

    @ViewInject(R.id.homeViewpPager)
    ViewPager mPager;

    /**
     * One GridView per menu page, rebuilt by initBottomSlideMenu and handed to the ViewPager
     * adapter.
     */
    private List<View> mPagerList;// ViewPager 的每一页

    private LayoutInflater inflater;

    /**
     * Menu entries, each a map with "icon" and "text" keys; click handlers turn a grid position
     * into an index here and choose the action by the "text" value.
     */
    private List<HashMap<String, Object>> mDatas;// 存放数据的

    public static final String TAG_EMPT = "EMPT";

    /**
     * Number of menu pages, ceil(items / pageSize); setOvalLayout draws one dot per page.
     */
    private int pageCount;

    /**
     * Built from the ciphertext in a GetDeviceinfoDes reply and put into the text that
     * onSystemShare sends.
     */
    private String shareUrl;

    /**
     * Set by the map-loaded callback registered in onMapReady.
     */
    private boolean isMapLoaded = false; // 地图是否加载完毕


    @ViewInject(R.id.main_home_refresh_text)
    TextView mRefresh;

    /**
     * True after a list reply with more than 50 rows: prev/next buttons stay disabled, a finished
     * camera move schedules a reload, and the locate button fits the copy set instead of mPoints.
     * Starts true, so the buttons are disabled until the first reply arrives.
     */
    private boolean mIsNeedChangeMapListen = true;
    private ShareHelper mShareHelper;

    /**
     * Converted positions of the markers drawn from mAllDevices; refreshMaker clears and refills
     * it and setAllinVisibleRange fits the camera to it.
     */
    List<MyLatLng> mPoints = new ArrayList<>();// 获取密集点的数据
    /**
     * Positions taken from mCopyAllDevices by getCopyDevicePoints, skipping disabled or expired
     * devices and those without coordinates.
     */
    List<MyLatLng> mCopyPoints = new ArrayList<>();// 获取筛选点的数据
    /**
     * Latest list reply with coordinate-less devices removed, plus the shown device when it fell
     * out of the reply; mShowDevice indexes into it.
     */
    private List<Device> mAllDevices = new ArrayList<>();
    /**
     * Cumulative set kept only in the more-than-50 mode: the first such reply fills it and later
     * replies are merged into it by WorkTask.
     */
    private List<Device> mCopyAllDevices = new ArrayList<>();// 复制需要筛选的数据
    /**
     * Device whose details the panel shows; refreshMaker swaps in the fresh object with the same
     * imei so its marker stays current.
     */
    private Device mCurrentDevice;


    /**
     * Current countdown task; initTask replaces it, stopTimeTask cancels it but leaves the
     * reference.
     */
    private TimerTask mTask;
    /**
     * Seconds left before the next refresh; the tick decrements it, and stopTimeTask and the zero
     * branch set it back to 15.
     */
    private int mInterval = 15;

    /**
     * Single Timer for the whole fragment life; onDestroy cancels it, after which it cannot
     * schedule again.
     */
    private Timer mTimer = new Timer();

    /**
     * Holders filled from the map's visible bounds in getDeviceListInfo before conversion; the
     * zero start values are never sent.
     */
    private MyLatLng mNortheast = new MyLatLng(0d, 0d);
    private MyLatLng mSouthwest = new MyLatLng(0d, 0d);

    /**
     * Last detail reply given to setBottomText; starts as an empty object so menu checks made
     * before the first reply read its defaults.
     */
    private DeviceDetail mDeviceDetail = new DeviceDetail();
    /**
     * Set in onAttach when the host package matches one fixed name; the refresh text then shows
     * the stored company name instead of the countdown.
     */
    private boolean isAppointedPackageName = false;
    /**
     * Whether markers other than the shown device are dimmed; refreshMaker reapplies dimming to
     * new markers while it is true.
     */
    private boolean isAlpha = false;

    /**
     * Circle drawn around an LBS fix; setBottomText removes the previous one before each new
     * detail.
     */
    private MyCircleOverlay mCircleOverlay;

    /**
     * Template view whose offline, static and online icons give each new marker its first icon.
     */
    private MarkerView mMarkerView;

    /**
     * Mirrors the last onHiddenChanged value; onResume restarts the countdown only while this is
     * false.
     */
    private boolean isHidden = true;

    /**
     * isFirst enables auto-fit and single-device auto-select until setAllinVisibleRange runs;
     * isFirstShow makes the next refresh use all-zero bounds; isCopyAllDevice makes the next large
     * reply replace the copy set rather than merge; isRefreshing marks a manual refresh;
     * isGetLocation marks a pending location wait.
     */
    private boolean isPause = false, isFirst = true, isFirstShow = false, isCopyAllDevice = true,
            isRefreshing = false, isGetLocation = false;

    /**
     * Index of the shown device in mAllDevices, used by the prev/next buttons and re-found by imei
     * after each redraw.
     */
    private int mShowDevice = 0;

    /**
     * Alpha applied to markers of devices other than the shown one.
     */
    private float MARKER_ALPHA = 0.6f;

    /**
     * Time of the last locate tap, used to ignore taps less than 500 ms apart.
     */
    private long mLastClickTime = 0;

    /**
     * Also the last detail reply, set after setBottomText; its mcType picks the control screen, so
     * it is null until a detail has arrived.
     */
    private DeviceDetail mDevice;

    //分享的有效时间
    private int mValidhour = 1;
    /**
     * Ciphertext from the last GetDeviceinfoDes reply.
     */
    private String des = "";

    /**
     * Pending or running merge; replaced, cancelled or dropped by updateSomeDeviceInfo, getCarList
     * and onDestroy.
     */
    private WorkTask mWorkTask;

    /**
     * Labels read once when the fragment is built; initDatas pairs entry i with C.MenuIcon[i], so
     * both arrays must keep the same order.
     */
    private final String[] mMenuName =
            {mLanguageUtil.getString("common_commond"), mLanguageUtil.getString("common_alarm"),
                    mLanguageUtil.getString("common_fence"), mLanguageUtil.getString("common_navagation"),
                    mLanguageUtil.getString("common_info"), mLanguageUtil.getString("common_redio"),
                    mLanguageUtil.getString("common_controller"), mLanguageUtil.getString("common_share"),
                    mLanguageUtil.getString("common_vehicle_condition"), mLanguageUtil.getString("home_menu_remote_control")};

    /**
     * Items per menu page; 5 entries make one page and 9 make two.
     */
    private int pageSize = 8; // 每页最多存放的菜单数，决定了分页的个数

    /**
     * Selected menu page, kept in step by the page listener in setOvalLayout and used to turn a
     * grid position into an mDatas index.
     */
    private int curIndex = 0;// 小点页卡当前索引

    /**
     * Read from MainApplication in onActivityCreated; when false, initDatas leaves out menu entry
     * 0.
     */
    private boolean hasOrderFlag = false;

    /**
     * Handles the panel and top-bar buttons. Every device-related case reads mCurrentDevice, so
     * these buttons only work after a device has been shown.
     */
    @OnClick({2131296949, 2131296952, 2131296950, 2131296966, 2131296974, 2131296972, 2131296963, 2131296951,
            2131296886, 2131296885, 2131296830, 2131296911})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 上下箭头
            case R.id.main_home_foot_arrow_down:
                // Toggles the detail panel; the panel's listener then calls onSilideBottomPanel,
                // which syncs the arrow checkbox.
                if (mBottomPanel.isPanelShowing()) {

                    mBottomPanel.hidePanel();
                } else {
                    mBottomPanel.displayPanel();
                }
                break;
            // 前一个车辆
            case R.id.main_home_foot_before_car:
                // Hides the battery block before switching so the previous device's battery does
                // not stay visible until the new detail arrives.
                if (mBatteryLayout.getVisibility() == View.VISIBLE)
                    mBatteryLayout.setVisibility(View.GONE);
                // Moves only while the new index stays inside mAllDevices; at index 0 the tap
                // changes nothing but the button states are still recomputed.
                if (mShowDevice - 1 >= 0 && mShowDevice - 1 < mAllDevices.size()) {
                    mShowDevice--;
                    showDeviceInfo(mAllDevices.get(mShowDevice));
                }
                controlChangeButton();
                break;
            // 后一个车辆
            case R.id.main_home_foot_before_next:
                if (mBatteryLayout.getVisibility() == View.VISIBLE)
                    mBatteryLayout.setVisibility(View.GONE);
                if (mShowDevice + 1 >= 0 && mShowDevice + 1 < mAllDevices.size()) {
                    mShowDevice++;
                    showDeviceInfo(mAllDevices.get(mShowDevice));
                }
                controlChangeButton();
                break;
            // 隐藏信息窗口
            case R.id.main_home_foot_close:
                // Closing the title drops selection dimming: isAlpha goes false so redraws stop
                // dimming, and all current markers return to full opacity.
                mBottomPanel.hidePanelTitle();
                isAlpha = false;
                resetMarkerAlpha();
                break;

            // 查看位置信息
            case R.id.main_home_foot_see_addr:
                // Without coordinates the address area shows a fixed no-address text; otherwise a
                // cached description is used or a lookup is started.
                mSearchAddr.setVisibility(View.INVISIBLE);
                if (mCurrentDevice.lat == null || mCurrentDevice.lat.isEmpty()
                        || mCurrentDevice.lng.isEmpty()) {
                    mAddress.setVisibility(View.VISIBLE);
                    mAddress.setText(mLanguageUtil.getString("main_device_no_addr"));
                } else if (mCurrentDevice.lat != null && !mCurrentDevice.lat.isEmpty()
                        && !mCurrentDevice.lng.isEmpty()) {
                    // The converted position is built lazily here with the same gpsConversion that
                    // refreshMaker uses.
                    if (mCurrentDevice.latLng == null) {
                        mCurrentDevice.latLng = new MyLatLng(mCurrentDevice.latitudeAsDouble(), mCurrentDevice.longitudeAsDouble());
                        mCurrentDevice.latLng = mCurrentDevice.latLng.gpsConversion(mCurrentDevice.latLng);
                    }
                    mAddress.setVisibility(View.VISIBLE);
                    if (mCurrentDevice.locDesc.isEmpty()) {
                        mAddress.setText(mLanguageUtil.getString("main_device_addr_get_ing"));
                        // Address timeout: message 2 after 10,000 ms shows the null-address text
                        // unless onGetAddress removes it first with a non-empty result.
                        mHandler.sendEmptyMessageDelayed(2, 10 * 1000);
                        mMap.getAddress(getActivity(), mCurrentDevice.latLng, this);
                    } else {
                        mAddress.setText(mCurrentDevice.locDesc);
                    }
                }
                break;
            // 轨迹回放
            case R.id.main_home_foot_track:
                // Trip replay screen gets the imei, display name, speed type, the detail's
                // activation and expiry flags and copies of the device list.
                Bundle trackBundle = new Bundle();
                trackBundle.putString("imei", mCurrentDevice.imei);
                trackBundle.putString("devicename", mCurrentDevice.getCarOwnerAndPlateNumber());
                trackBundle.putString("speedType", mCurrentDevice.speedType);
                trackBundle.putString("ActivationFlag", mDeviceDetail.activationFlag);
                trackBundle.putString("ExpireFlag", mDeviceDetail.expireFlag);
                trackBundle.putSerializable("arraylist", getDeviceList());
                if (GlobalData.getUser() != null && GlobalData.getUser().id != null)
                    trackBundle.putSerializable("userid", GlobalData.getUser().id);
                startActivity(DeviceTrackActivity.class, trackBundle);

                break;
            // 行程
            case R.id.main_home_foot_orbit:
                Bundle tripBundle = new Bundle();
                tripBundle.putString("imei", mCurrentDevice.imei);
                tripBundle.putString("devicename", mCurrentDevice.getCarOwnerAndPlateNumber());
                tripBundle.putString("icon", mCurrentDevice.icon);
                tripBundle.putString("tripflag", mCurrentDevice.tripFlag);
                tripBundle.putString("isobd", isOBDflag);
                startActivity(DevicePointActivity.class, tripBundle);
                break;
            case R.id.iv_refresh:
                startRefreshRotate();
                break;
            case R.id.iv_sousuo:
                startActivity(DeviceSearchActivity.class);
                break;

            // 首页顶部广告
            case R.id.linear_ad_click:
                // Opens the ad page only when a saved ad list exists and a click URL was stored by
                // getADdata.
                if (FileSaveUtil.getObject(getMainActivity()) != null && sharedPre.getHomeDialogAdUrl() != null && !sharedPre.getHomeDialogAdUrl().equals("")) {
                    Intent intent = new Intent(getActivity(), AdWebViewActivity.class);
                    intent.putExtra("mUrl", sharedPre.getHomeDialogAdUrl());
                    intent.putExtra("clear", true);
                    startActivity(intent);
                }
                break;
            case R.id.home_close_top_ad:
                // Closing hides the top text ad until handler message 7 shows it again.
                lineADLayout.setVisibility(View.GONE);
                break;
        }
    }

    // 传给其他界面的设备列表，去掉经纬度对象和标记
    private Serializable getDeviceList() {
        // Hands on copies made through the parcel, which leaves latLng and marker out; the live
        // Device objects keep theirs for the map and the panel.
        List<Device> deviceList = new ArrayList<Device>();
        // An empty mAllDevices yields an empty list.
        if (mAllDevices.size() > 0) {
            for (Device device : mAllDevices) {
                // Each device is written to a pooled Parcel and read back through Device.CREATOR,
                // making a separate object per entry.
                Parcel parcel = Parcel.obtain();
                device.writeToParcel(parcel, 0);
                // Rewinds the parcel so the read starts at the first written byte.
                parcel.setDataPosition(0);
                deviceList.add(Device.CREATOR.createFromParcel(parcel));
                // Returns the parcel to the pool after each copy.
                parcel.recycle();
            }
        }
        // The ArrayList implementation is Serializable, so the cast holds.
        return (Serializable) deviceList;
    }

    /**
     * Chooses the action by comparing the tapped entry's text with localized labels, so the
     * comparison depends on the labels and mMenuName being read from the same language.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        // Position indexes mDatas directly, with no page offset.
        String menuText = (String) mDatas.get(position).get("text");

        // Commands are blocked for a trial account and for a device that is activated ("1") but
        // expired ("0").
        if (menuText.equals(mLanguageUtil.getString("common_commond"))) {
            if (Functions.isTasteAccount(getActivity())) {
                showToast(mLanguageUtil.getString("protocol_test_account_no_right"));
                return;
            }
            // 如果过期了
            if (mDeviceDetail.activationFlag.equalsIgnoreCase("1")
                    && mDeviceDetail.expireFlag.equalsIgnoreCase("0")) {
                // Same expiry rule as the marker filters: activation "1" together with expiry "0".
                showToast(mLanguageUtil.getString("device_expired"));
                return;
            }

            bundle.putString("imei", mCurrentDevice.imei);
            bundle.putString("icon", mCurrentDevice.icon);
            startActivity(CommandActivity.class, bundle);
        } else if (menuText.equals(mLanguageUtil.getString("common_alarm"))) {
            bundle.putString("imei", mCurrentDevice.imei);
            startActivity(AlarmActivity.class, bundle);
        } else if (menuText.equals(mLanguageUtil.getString("common_fence"))) {
            bundle.putString("ActivationFlag", mDeviceDetail.activationFlag);
            bundle.putString("ExpireFlag", mDeviceDetail.expireFlag);
            bundle.putString("imei", mCurrentDevice.imei);
            // Passes the converted position, so latLng must already be set by refreshMaker or the
            // address case.
            bundle.putParcelable("latlng", mCurrentDevice.latLng.mLatLng);
            startActivity(FenceApplyActivity.class, bundle);
        } else if (menuText.equals(mLanguageUtil.getString("common_navagation"))) {
            bundle.putString("imei", mCurrentDevice.imei);
            NavigationActivity.start_(getActivity(), bundle);
        } else if (menuText.equals(mLanguageUtil.getString("common_info"))) {
            bundle.putString("imei", mCurrentDevice.imei);
            startActivity(DeviceDetailActivity.class, bundle);
        } else if (menuText.equals(mLanguageUtil.getString("common_redio"))) {
            bundle.putString("mctype", mDeviceDetail.mcType);
            bundle.putString("isSetTime", mDeviceDetail.isSetTime);
            bundle.putString("imei", mCurrentDevice.imei);
            bundle.putString("longRecordValue", mCurrentDevice.longTimeRecordFlag);

            startActivity(DeviceRecordActivity.class, bundle);
        } else if (menuText.equals(mLanguageUtil.getString("common_controller"))) {
            bundle.putString("tripflag", mDeviceDetail.tripFlag);
            bundle.putString("imei", mCurrentDevice.imei);
            bundle.putString("icon", mCurrentDevice.icon);
            bundle.putString("devicename", mCurrentDevice.getCarOwnerAndPlateNumber());
            bundle.putString("Status", mCurrentDevice.status);
            bundle.putString("ActivationFlag", mDeviceDetail.activationFlag);
            bundle.putString("ExpireFlag", mDeviceDetail.expireFlag);
            bundle.putString("isobd", isOBDflag);
            if (mCurrentDevice.latLng != null)
                bundle.putParcelable("latlng", mCurrentDevice.latLng.mLatLng);
            if (GlobalData.getUser() != null && GlobalData.getUser().id != null)
                bundle.putSerializable("userid", GlobalData.getUser().id);
            bundle.putSerializable("arraylist", getDeviceList());

            // mcType "V50+" from the last detail reply opens V50ControlActivity; any other value
            // opens the generic control screen.
            if (mDevice.mcType.equalsIgnoreCase("V50+")) {
                startActivity(V50ControlActivity.class, bundle);

            } else {
                startActivity(DeviceControlActivity.class, bundle);
            }

        } else if (menuText.equals(mLanguageUtil.getString("common_share"))) {
            // Each share starts with a one-hour validity until the validity picker changes it in
            // onActivityResult.
            mValidhour = 1;
            mShareHelper.showShareWindow(this, mBottomPanel);
        } else if (menuText.equals(mLanguageUtil.getString("common_vehicle_condition"))) {
            bundle.putString("imei", mCurrentDevice.imei);
            bundle.putString("devicename", mCurrentDevice.getCarOwnerAndPlateNumber());
            startActivity(DeviceConditionActivity.class, bundle);
        }
    }

    /**
     * Runs before onActivityCreated, so the activity, preferences and package flag are ready when
     * initView reads them.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // With another host activity mMainActivity stays null and onActivityCreated fails when it
        // reads the share helper.
        if (activity instanceof MainActivity) {
            mMainActivity = (MainActivity) activity;
        }
        sharedPre = SharedPre.getInstance(activity);
        // Compares the running package name with one fixed value to set isAppointedPackageName.
        if ("com.fennovel.tuqiangfengkong.ecar".equals(activity.getPackageName())) {
            isAppointedPackageName = true;
        }
    }

    /**
     * Kept empty; onHiddenChanged still calls it each time the fragment is shown.
     */
    @Override
    public void initNavigationBar() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without a parent, so the root's layout params from XML are not applied.
        return inflater.inflate(R.layout.device_home_menu_viewpager_page, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Registered before any request goes out so every reply reaches onEventMainThread;
        // onDestroy unregisters.
        EventBus.getDefault().register(this);
        // Must be set before setBottomText runs, because initDatas reads it to decide on entry 0.
        hasOrderFlag = MainApplication.getInstance().getOrderFlag();
        // Must be assigned before initView, which registers this fragment as the helper's share
        // listeners.
        mShareHelper = mMainActivity.mShareHelper;
        isFirstShow = true;
        // initView runs while mMap is still null; onMapReady gives the control view the real map
        // later.
        initView();

        // For the fixed package the refresh text shows the stored company name, or is hidden when
        // none is stored.
        if (isAppointedPackageName)
            mRefresh.setVisibility(View.VISIBLE);

        if (isAppointedPackageName) {
            if ("".equals(sharedPre.getUserCompany())) {
                mRefresh.setVisibility(View.GONE);
            } else {
                mRefresh.setText(sharedPre.getUserCompany());
            }

        }

        // The map view is created after initView and reports readiness through onMapReady.
        mMap = new Map();
        mMapView = mMap.getMap(mMainActivity, findViewById(R.id.map), savedInstanceState);
        mMap.setOnMapReadyCallback(this);
        mFootArrowDownUp.setOnCheckedChangeListener(this);
        mBottomPanel.setOnSlideBottomPanelTitleListiner(this);
        // Starts the countdown right away; the first tick shows 15 seconds.
        initTask();
    }

    /**
     * 定位到center。
     *
     * @param center
     */
    private void setMarkerCenter(MyLatLng center) {
        // Nothing is moved when the map has no projection yet or the device has no converted
        // position.
        MyProjection projection = mMap.getProjection();
        if (projection.mProjection == null || center == null) {
            return;
        }
        // Works in screen pixels so the offset can be expressed in pixels of panel height.
        Point markerPoint = projection.toScreenLocation(center);
        // 屏幕上view的位置
        View panelContentView = mBottomPanel.findViewById(R.id.main_home_foot_show_content);
        // The panel may not be laid out yet and report 0; it is then measured with unspecified
        // specs to get its wanted height.
        int markOffsetHeight = panelContentView.getHeight();
        if (markOffsetHeight == 0) {
            panelContentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            markOffsetHeight = panelContentView.getMeasuredHeight();
        }

        // Shifts the target point down by half the panel height and centers the camera there, so
        // the marker ends up above center. Example: a 400 px panel moves the target 200 px down,
        // leaving the marker 200 px above the screen center and clear of the panel.
        markerPoint.y += markOffsetHeight / 2;
        MyLatLng gcenter = projection.fromScreenLocation(markerPoint);
        // 平移地图
        mMap.animateCamera(new MyCameraUpdate().newLatLng(gcenter));
        mMap.location(center);

    }

    /**
     * Runs once the map is usable; it wires the control view, camera and location callbacks and
     * the marker tap handler.
     */
    @Override
    public void onMapReady() {
        LogUtil.i("onMapReady ");
        // Repeats the setMap from initView, this time with a map that has finished initializing.
        mMapControlView.setMap(mMap, false);
        mMap.setOnMapStatusChangeCallBack(this);
        mMap.setOnMapLoadedCallback(new OnMapLoadedCallback() {

            @Override
            public void onMapLoaded() {
                isMapLoaded = true;
            }
        });
        // Runs the show path now that the map is available, which restarts the countdown and posts
        // message 0 for the first list request.
        onHiddenChanged(false);
        // Centers on the last stored user location when one exists.
        if (GlobalData.hasLatLangData())
            mMap.location(GlobalData.getLatLng());
        mMap.locationString = LanguageUtil.getInstance().getString("map_mark_my_location");
        // Starts the map's own location lookup; results arrive in onLocationResult.
        mMap.myLocation();
        mMap.setOnLocationListener(this);
        mMap.setIsShowPhone(true);

        mMap.setOnMarkerClickListener(new OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(MyMarker marker) {
                // Each device marker carries its imei under "marker"; a null or "1" value is not a
                // device, and returning false leaves the map's default handling.
                String imei = marker.getExtraInfo().getString("marker");
                if (imei == null || imei.equals("1"))
                    return false;
                // Tapping the device already shown in the panel changes nothing.
                if (mCurrentDevice != null && mBottomPanel.isPanelTitleShowing() && imei.equalsIgnoreCase(mCurrentDevice.imei))
                    return false;

                // One pass both selects the matching index and dims every other marker;
                // showDeviceInfo then requests details for the match.
                for (int i = 0; i < mAllDevices.size(); i++) {
                    Device device = mAllDevices.get(i);
                    if (imei != null && device.imei.equals(imei)) {
                        mShowDevice = i;
                        controlChangeButton();
                        showDeviceInfo(device);
                    } else if (device.marker != null) {
                        // Dimmed markers also get removeToTop.
                        device.marker.setAlpha(MARKER_ALPHA);
                        device.marker.removeToTop();
                    }
                }
                isAlpha = true;

                return false;
            }
        });
        // Zoom controls are hidden because the control view provides its own.
        if (!mMap.isNull())
            mMap.hideZoomControls();
    }

    /**
     * Returns every current marker to full opacity; devices without a marker are skipped.
     */
    private void resetMarkerAlpha() {
        for (Device device : mAllDevices) {
            if (device != null && device.marker != null)
                device.marker.setAlpha(1.0f);
        }
    }

    /**
     * Recomputes whether previous and next can be used. Example: with 3 devices and index 2,
     * previous is enabled and next disabled; with one device both are disabled because index 0 is
     * also the last.
     */
    private void controlChangeButton() {
        // In the more-than-50 mode both buttons stay disabled whatever the index.
        if (mIsNeedChangeMapListen) {
            mFLbefor.setEnabled(false);
            mBeforeDevice.setImageResource(R.drawable.common_last_gray);
            mFLnext.setEnabled(false);
            mNextDevice.setImageResource(R.drawable.common_next_gray);
            return;
        }
        if (mShowDevice == 0) {
            mFLbefor.setEnabled(false);
            mBeforeDevice.setImageResource(R.drawable.common_last_gray);
        } else {
            mFLbefor.setEnabled(true);
            mBeforeDevice.setImageResource(R.drawable.common_last);
        }
        if (mShowDevice == mAllDevices.size() -1) {
            mFLnext.setEnabled(false);
            mNextDevice.setImageResource(R.drawable.common_next_gray);
        } else {
            mFLnext.setEnabled(true);
            mNextDevice.setImageResource(R.drawable.common_next);
        }

    }

    /**
     * After a redraw, finds the shown device's new index by imei; if the device is gone from
     * mAllDevices the panel title is hidden instead.
     */
    private void controlChangeButtonInRefresh(){
        // Also does nothing before any device has been shown.
        if (mAllDevices == null || mCurrentDevice == null)
            return;
        if (!mBottomPanel.isPanelTitleShowing())
            return;
        boolean found = false;
        // The loop does not stop at a match, so a duplicated imei leaves mShowDevice at the last
        // copy.
        for (int i = 0; i < mAllDevices.size(); i++) {
            if (mCurrentDevice.imei.equalsIgnoreCase(mAllDevices.get(i).imei)) {
                mShowDevice = i;
                found = true;
            }
        }
        if (!found)
            mBottomPanel.hidePanelTitle();
        else
            controlChangeButton();
    }

    /**
     * Selects a device: shows a loading state, centers and raises its marker, clears the stale
     * fields and requests its details. setBottomText finishes the job when the GetCarDetail reply
     * arrives.
     */
    private void showDeviceInfo(Device device) {
        // Loading stays up and the menu area stays disabled until setBottomText hides it.
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.showLoadingView();
        mFunctions.setEnabled(false);
        // Collapses the expanded panel so the camera offset in setMarkerCenter matches the
        // title-only height.
        if (mBottomPanel.isPanelShowing()) {
            mBottomPanel.hidePanel();
        }
        setMarkerCenter(device.latLng);

        // Runs before mCurrentDevice changes so the previous selection's marker can still be
        // lowered.
        changeMarkerAlpha(device);
        mCurrentDevice = device;
        // Also published globally for screens that read GlobalData.
        GlobalData.setDevice(mCurrentDevice);
        mDeviceName.setText(device.deviceName);
        mDviceStatus.setVisibility(View.GONE);
        mStaticTime.setVisibility(View.GONE);

        mBottomPanel.showPanelTitle();
        mStaticTime.setText("");
        mAccstatus.setText("");
        mDeviceSpeed.setText("");
        mStaticTime.setText("");
        mGPSNumber.setText("");
        mLocateTime.setText("");
        mCommunicateTime.setText("");
        // Menu paging restarts at page 0, because the menu is rebuilt from the new detail.
        curIndex = 0;
        pageCount = 0;

        // Offline, the loading view shows a network error; its retry button calls
        // onNetworkRetryEvent, which repeats the request.
        if (Functions.getNetworkState(getMainActivity()) == 0) {
            mLoadingView.showNetworkError();
            return;
        }

        // The reply is handled in onEventMainThread under the GetCarDetail flags, filtered by the
        // caller name.
        mSProxy.Method("GetCarDetail", mCurrentDevice.imei);

    }

    /**
     * 设置设备信息
     */
    private void refreshDeviceStatus(String activeFlag, String expiredFlag, String status, String speedType) {
        // Chooses the status label and colors from flags: unactivated first, then expired, then
        // the status code.
        String deviceStatus = "";
        // An unactivated device shows only the grey unactivated label.
        if (activeFlag.equals("0")) {// 0 未激活 1已激活
            deviceStatus = mLanguageUtil.getString("main_device_status_unactivated");
            mDviceStatus.setTextColor(getResources().getColorStateList(R.color.common_color_919191));
            mStaticTime.setVisibility(View.GONE);
        } else {
            // An expired device hides the panel title and leaves the label empty.
            if (expiredFlag.equals("0")) {// 0 表示已过期
                mBottomPanel.hidePanelTitle();
            } else {
                mStaticTime.setVisibility(View.VISIBLE);
                // "0" offline and "3" dormant are grey, "1" static is red, and "2" moving uses the
                // going color without idle time; other codes leave the label empty.
                switch (status) {
                    case "0":// 离线
                        mDviceStatus.setTextColor(getResources().getColorStateList(R.color.common_color_919191));
                        mStaticTime.setVisibility(View.VISIBLE);
                        mStaticTime.setTextColor(getResources().getColorStateList(R.color.common_color_919191));
                        deviceStatus = mLanguageUtil.getString("main_device_status_offline");
                        break;
                    case "1":// 静止
                        mDviceStatus.setTextColor(getResources().getColorStateList(R.color.common_color_ff4151));
                        mStaticTime.setVisibility(View.VISIBLE);
                        mStaticTime.setTextColor(getResources().getColorStateList(R.color.common_color_ff4151));
                        deviceStatus = mLanguageUtil.getString("main_device_status_static");
                        break;

                    case "2":// 行驶
                        mDviceStatus.setTextColor(getResources().getColorStateList(R.color.common_item_state_going));
                        mStaticTime.setVisibility(View.GONE);
                        deviceStatus = mLanguageUtil.getString("main_device_status_running");
                        break;

                    case "3":// 休眠
                        mDviceStatus.setTextColor(getResources().getColorStateList(R.color.common_color_919191));
                        mStaticTime.setVisibility(View.VISIBLE);
                        mStaticTime.setTextColor(getResources().getColorStateList(R.color.common_color_919191));
                        deviceStatus = getString(R.string.dormant);
                        break;
                }

                // A speedType other than "0" overrides the label with the online text for any
                // status except offline. Example: status "1" with speedType "2" shows online and
                // hides the idle time instead of showing static.
                if (!speedType.equalsIgnoreCase("0") && !status.equalsIgnoreCase("0")) {
                    deviceStatus = mLanguageUtil.getString("common_online");
                    mStaticTime.setVisibility(View.GONE);
                }
            }
        }

        // The status view is made visible even when the label is empty, as in the expired case.
        setTextOrEmpty(mDviceStatus, deviceStatus);
        mDviceStatus.setVisibility(View.VISIBLE);
    }

    /**
     * 选中车辆保持在前面
     */
    private void changeMarkerAlpha(Device device) {
        // Dims every other device's marker, so the chosen one stands out.
        for (Device other : mAllDevices) {
            if (other.marker != null && !other.imei.equals(device.imei)) {
                other.marker.setAlpha(MARKER_ALPHA);
            }
        }
        // The previous selection gets removeToTop and the new one setToTop, so only one marker is
        // raised at a time.
        if (mCurrentDevice != null && mCurrentDevice.marker != null)
            mCurrentDevice.marker.removeToTop();
        // Devices without a marker still become current, only without the visual change.
        if (device.marker != null) {
            device.marker.setAlpha(1);
            device.marker.setToTop();
        }
        isAlpha = true;
    }

    /**
     * Builds the menu list from index-aligned icon and name arrays, leaving out given indices.
     * With the call in setBottomText, indices 6, 5, 2, 8 and 9 are left out, so for indices 0 to 9
     * the menu holds entries 0, 1, 3, 4 and 7, and index 0 goes too when hasOrderFlag is false.
     */
    private List<HashMap<String, Object>> initDatas(int skip1, int skip2, int skip3, int skip4, int skip5, int skip6) {

        // Replaces mDatas itself; the return value is that same list.
        mDatas = new ArrayList<HashMap<String, Object>>();

        for (int i = 0; i < C.MenuIcon.length; i++) {

            if (i == skip1) {
                continue;
            }

            if (i == skip2) {
                continue;
            }

            if (i == skip3) {
                continue;
            }

            if (i == skip4) {
                continue;
            }

            if (i == skip5) {
                continue;
            }

            // 没有指令标记时，不显示第一个菜单
            if (!hasOrderFlag && i == 0) {
                // Leaves out the command entry for users without the order flag.
                continue;
            }
            // Each entry keeps the icon resource and its label under the keys the adapter and
            // click handlers read.
            HashMap<String, Object> entity = new HashMap<String, Object>();
            entity.put("icon", C.MenuIcon[i]);
            entity.put("text", mMenuName[i]);
            mDatas.add(entity);
        }

        return mDatas;
    }

    /**
     * 设置成设备的信息
     *
     * @param device
     */
    private void setBottomText(DeviceDetail device) {
        // Runs only for a successful detail reply; it stores the detail, refreshes menu, overlay
        // and every panel field, and clears the loading state.
        mDeviceDetail = device;

        // Copies the trip flag onto the shown device so the trip button sends the latest value.
        mCurrentDevice.tripFlag = mDeviceDetail.tripFlag;
        isOBDflag = mDeviceDetail.isOBDflag;
        LogUtil.d("=======不显示远程监控");
        // The menu is rebuilt on every detail reply, resetting to page 0.
        initDatas(6, 5, 2, 8, 9, 4);
        initBottomSlideMenu(mDatas);

        // The previous circle is removed first so at most one remains on the map.
        if (mCircleOverlay != null)
            mCircleOverlay.remove();
        // An LBS fix that is not offline draws a circle around the converted position; other fix
        // types get none.
        if (!device.status.equals("0") && device.posType.equalsIgnoreCase("LBS"))
            if (mCurrentDevice.latLng != null && mCurrentDevice.latLng.mLatLng != null) {
                mCircleOverlay = mMap.drawCircle(mCurrentDevice.latLng);
            }
        // Name, address and total mileage come straight from the detail.
        mDeviceName.setText(device.deviceName);
        mAddress.setText(device.equAddr);
        mTotalMileage.setText(device.getTotalMileage());

        // Runs before the fix-type block, and may hide the panel title for expired devices.
        refreshDeviceStatus(device.activationFlag, device.expireFlag, device.status, device.speedType);
        mLocateType.setVisibility(View.VISIBLE);
        // Fix type chooses the label: GPS also shows satellite count, WIFI, LBS and BEACON show
        // their label alone, and anything else hides both views.
        if (device.posType.equalsIgnoreCase("GPS")) {

            mGPSNumber.setVisibility(View.VISIBLE);
            setTextOrEmpty(mLocateType, mLanguageUtil.getString("main_device_list_locate_gps") + ":");

        } else if (device.posType.equalsIgnoreCase("WIFI")) {

            mGPSNumber.setVisibility(View.GONE);
            setTextOrEmpty(mLocateType, mLanguageUtil.getString("main_device_list_locate_wifi"));

        } else if (device.posType.equalsIgnoreCase("LBS")) {

            mGPSNumber.setVisibility(View.GONE);
            setTextOrEmpty(mLocateType, mLanguageUtil.getString("main_device_list_locate_lbs"));

        } else if (device.posType.equalsIgnoreCase("BEACON")) {

            mGPSNumber.setVisibility(View.GONE);
            setTextOrEmpty(mLocateType, mLanguageUtil.getString("main_device_list_locate_bluetooth"));

        } else {
            mLocateType.setVisibility(View.GONE);
            mGPSNumber.setVisibility(View.GONE);

        }

        // ACC state is shown only when accFlag is "0": acc "0" shows off, "1" shows on, and other
        // values keep the previous text.
        if (device.accFlag != null && device.accFlag.equalsIgnoreCase("0")) {
            mAccstatus.setVisibility(View.VISIBLE);
            if (device.acc.equalsIgnoreCase("0")) {
                setTextOrEmpty(mAccstatus, mLanguageUtil.getString("main_device_detail_acc_off"));
            } else if (device.acc.equalsIgnoreCase("1")) {
                setTextOrEmpty(mAccstatus, mLanguageUtil.getString("main_device_detail_acc_on"));
            }
        } else {
            mAccstatus.setVisibility(View.GONE);
        }
        // A null speed or time shows as an empty field through setTextOrEmpty.
        setTextOrEmpty(mDeviceSpeed, device.getSpeed());
        // Idle time is formatted through Functions only when present.
        if (device.idelTiem.isEmpty())
            setTextOrEmpty(mStaticTime, "");
        else if (!device.idelTiem.isEmpty())
            setTextOrEmpty(mStaticTime, Functions.getIdelTiem(device.idelTiem));
        // A null satellite count shows "0", as does a negative one. Example: "-1" shows "0" and
        // "7" shows "7". The value is parsed with Integer.valueOf, so a non-numeric string throws
        // NumberFormatException.
        if (device.gpsNum == null)
            setTextOrEmpty(mGPSNumber, "0");
        else
            setTextOrEmpty(mGPSNumber, Integer.valueOf(device.gpsNum) < 0 ? "0" : device.gpsNum);
        setTextOrEmpty(mLocateTime, device.gpsTime);
        setTextOrEmpty(mCommunicateTime, device.hbTime);

        // Power and charging views start hidden and empty so nothing from the previous device is
        // left.
        device_detail_battery_chongdian.setVisibility(View.GONE);
        main_home_foot_power_state1.setVisibility(View.GONE);
        main_home_foot_power_state2.setVisibility(View.GONE);
        main_home_foot_power_state1.setText("");
        main_home_foot_power_state2.setText("");

        // 电量
        if (device.electQuantity == null || "".equals(device.electQuantity)) {
            // Without a battery value the battery block is hidden; a powerStatus of "1" still
            // shows the connected power text.
            mBatteryLayout.setVisibility(View.GONE);
            if (device.powerStatus != null && !"".equals(device.powerStatus)) {
                if ("1".equals(device.powerStatus)) {// 电源状态 1已连接
                    main_home_foot_power_state1.setVisibility(View.VISIBLE);
                    main_home_foot_power_state2.setVisibility(View.VISIBLE);
                    main_home_foot_power_state1.setText(mLanguageUtil.getString("main_device_power_state") + ":");
                    main_home_foot_power_state2.setText(mLanguageUtil.getString("main_device_power_state_connected"));
                } else if ("0".equals(device.powerStatus)) {
                }
            }
        } else {
            // With a battery value the block is shown and filled; parseInt throws on a non-numeric
            // value.
            mBatteryLayout.setVisibility(View.VISIBLE);
            int electQuantity = Integer.parseInt(device.electQuantity);
            // Converts percent to a fraction for the view. Example: "45" gives 0.45 for setPower
            // and "45%" as text.
            float batteryPower = electQuantity / 100f; // 电量
            mBatteryView.setPower(batteryPower);
            // Below 100 a connected supply also shows the charging icon; at 100 or above only the
            // connected text appears.
            if (electQuantity < 100) {

                // 充电中
                if (device.powerStatus != null && !"".equals(device.powerStatus)) {
                    // Only "1" counts as connected; "0" and other values add nothing.
                    if ("1".equals(device.powerStatus)) {// 电源状态 1已连接

                        device_detail_battery_chongdian.setVisibility(View.VISIBLE);
                        main_home_foot_power_state1.setVisibility(View.VISIBLE);
                        main_home_foot_power_state2.setVisibility(View.VISIBLE);
                        main_home_foot_power_state1.setText(mLanguageUtil.getString("main_device_power_state") + ":");
                        main_home_foot_power_state2
                                .setText(mLanguageUtil.getString("main_device_power_state_connected"));
                    } else if ("0".equals(device.powerStatus)) {
                    }
                }

            } else {
                // At full charge the connected text is shown without the charging icon.
                if ("1".equals(device.powerStatus)) {
                    main_home_foot_power_state1.setVisibility(View.VISIBLE);
                    main_home_foot_power_state2.setVisibility(View.VISIBLE);
                    main_home_foot_power_state1.setText(mLanguageUtil.getString("main_device_power_state") + ":");
                    main_home_foot_power_state2.setText(mLanguageUtil.getString("main_device_power_state_connected"));
                } else if ("0".equals(device.powerStatus)) {
                }

            }

            // The percent text is set for every battery value, including values above 100.
            mBatteryText.setText(electQuantity + "%");
        }

        // Re-enables the menu area that showDeviceInfo disabled.
        mLoadingView.setVisibility(View.GONE);
        mFunctions.setEnabled(true);
    }

    /**
     * Shows an empty string for null so a field never keeps old text.
     */
    public void setTextOrEmpty(TextView textView, String string) {
        textView.setText(string == null ? "" : string);
    }

    /**
     * Wires views and callbacks that do not need the map, and sets up the account button from
     * stored user type and parent flag.
     */
    private void initView() {

        // Starts with the up-arrow animation frames; the checkbox and panel callbacks switch them
        // later.
        imageNotice.setImageResource(R.drawable.slide_bottom_panel_up_animalist);

        mSearchAddr.setVisibility(View.GONE);
        mAddress.setVisibility(View.VISIBLE);
        tvTrace.setText(mLanguageUtil.getString("common_trace"));
        tvTrack.setText(mLanguageUtil.getString("common_track"));
        // Template for marker icons; refreshMaker reads its offline, static and online icons.
        mMarkerView = new MarkerView(getActivity());
        mMapControlView.setMap(mMap, false);
        // Locate button: alternates between the user's location and fitting the devices, with
        // switchFlag choosing which comes next.
        mMapControlView.setLocationCallback(new MapControlView.LocationCallback() {

            @Override
            public void location() {
                // Taps within 500 ms of the previous one are ignored; mLastClickTime updates even
                // on ignored taps, so a burst of quick taps keeps being ignored.
                long clickTime = System.currentTimeMillis();
                if (clickTime - mLastClickTime > 500) {
                    // switchFlag true means the next tap goes to the user's location, and false
                    // means it fits the devices.
                    if (switchFlag) {
                        // Without a stored location, a dialog sends the user to location settings
                        // when location is off; otherwise getMyLocation waits for a fix.
                        if (!GlobalData.hasLatLangData()) {
                            if (!PermissionUtil.isGpsOpen(mMapControlView.getContext())) {
                                final com.fennovel.app.views.AlertDialog alertDialog = new com.fennovel.app.views.AlertDialog(getActivity());
                                alertDialog.createDialog();
                                alertDialog.setWarnIconVisibity(true);
                                alertDialog.setMsg("请打开定位服务后重试");
                                alertDialog.setOkOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        alertDialog.dismiss();
                                        // Settings come back through onActivityResult with
                                        // REQUEST_GPS, which waits for a fix again if location is
                                        // now on.
                                        PermissionUtil.goGpsActivity(HomeFragment.this);
                                    }
                                });
                                alertDialog.show();
                            } else {
                                getMyLocation();
                            }
                        } else {
                            // With a stored location the camera goes there and the next tap fits
                            // the devices.
                            mMap.location(GlobalData.getLatLng());
                            switchFlag = false;
                        }
                    } else {
                        // In the more-than-50 mode the copy set is redrawn and fitted; with no
                        // copy points the camera goes to the user and the next tap repeats that
                        // choice.
                        if (mIsNeedChangeMapListen) {
                            if (mCopyPoints.size() > 0){
                                refreshMaker(mCopyPoints, mCopyAllDevices);
                                setAllinVisibleRange(mCopyPoints);
                            } else{
                                mMap.location(GlobalData.getLatLng());
                                switchFlag = true;
                            }
                        } else {
                            // Otherwise fits the markers already drawn from mAllDevices;
                            // setAllinVisibleRange then sets switchFlag for the next tap.
                            setAllinVisibleRange(mPoints);
                        }
                    }

                }
                mLastClickTime = clickTime;
            }
        });
        // The share helper reports confirm and platform results back to this fragment.
        mShareHelper.setShareConfirmListener(this);
        mShareHelper.setSharePlatformActionListener(this);
        mBottomPanel.setOnSilideBottomPanelListener(this);
        mLoadingView.setNetworkRetryListener(this);
        // Gives the loading overlay a white background so the panel content underneath is hidden
        // while loading.
        mLoadingView.getChildAt(0).setBackgroundResource(R.color.common_white);

        // User type and parent flag come from preferences saved elsewhere; the click handler reads
        // them again at tap time.
        String userType = SharedPre.getInstance(getMainActivity()).getUserType();

        // Type 3 shows the add-device image; otherwise parent flag "1" shows the switch image and
        // any other value hides the button.
        if (userType.equalsIgnoreCase(USER_CAN_ADD_DEVICE)) {
            mAccountSwich.setBackgroundResource(R.drawable.main_adddevice);
        }
        else {
            if (SharedPre.getInstance(getMainActivity()).getUserParentFlag().equalsIgnoreCase(USER_CAN_CHANGE_ACCOUNT)) {
                mAccountSwich.setBackgroundResource(R.drawable.account_swich);
            } else {
                mAccountSwich.setVisibility(View.INVISIBLE);
            }

        }

        LogUtil.i("userType " + userType);
        // Type 2 hides the button after the branch above, overriding its choice.
        if (TextUtils.equals(userType, USER_TYPE_LIMIT)) {
            mAccountSwich.setVisibility(View.INVISIBLE);
        }

        // Trial accounts are blocked from both actions with the no-rights toast.
        mAccountSwich.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (SharedPre.getInstance(getMainActivity()).getUserType().equalsIgnoreCase(USER_CAN_ADD_DEVICE)) {
                    if (Functions.isTasteAccount(getActivity())) {
                        showToast(mLanguageUtil.getString("protocol_test_account_no_right"));
                        return;
                    } else {
                        startActivity(DeviceAddActivity.class);
                    }
                } else {
                    // Account switching is started for a result so onActivityResult can reset the
                    // map for the new account.
                    if (SharedPre.getInstance(getMainActivity()).getUserParentFlag().equalsIgnoreCase(USER_CAN_CHANGE_ACCOUNT)) {
                        if (Functions.isTasteAccount(getActivity())) {
                            showToast(mLanguageUtil.getString("protocol_test_account_no_right"));
                            return;
                        } else {
                            startActivity(SwitchUserActivity.class, REQUESTCODE);
                        }
                    }
                }
            }
        });
    }

    /**
     * Gate checked first by showBoxAdDialog.
     */
    private boolean isShowDialog = true;

    /**
     * Starts the countdown and an immediate refresh when shown, and stops the countdown when
     * hidden.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Recorded before the map check so onResume sees the right state even when the map is not
        // ready.
        isHidden = hidden;
        if (!hidden) {
            if (mMapView != null)
                mMapView.setVisibility(View.VISIBLE);
            // Until the map is ready nothing is started; onMapReady calls this method again.
            if (mMap.isNull())
                return;
            initNavigationBar();
            // initTask cancels any old task, resets the count to 15 and starts a new one.
            initTask();
            log("onHiddenChanged" + mInterval);
            // Refreshes right away instead of waiting for the countdown.
            mHandler.sendEmptyMessage(0);
            // Focuses the top ad text again each time the screen is shown.
            mTvLineADcontent.requestFocus();
        } else {
            if (mMapView != null)
                mMapView.setVisibility(View.INVISIBLE);
            // Stopping here, and in onPause, keeps list requests from going out while the screen
            // is not visible.
            stopTimeTask();
        }

    }

    @Override
    public void onResume() {

        // Forwards resume to the map before restarting work.
        mMap.onResume();
        // Restarts only after a real pause and only while visible, so a hidden fragment stays idle
        // after resume.
        if (isPause && !isHidden) {
            initTask();
            log("onResume" + mInterval);
            mHandler.sendEmptyMessage(0);
        }

        isPause = false;
        super.onResume();
    }

    @Override
    public void onPause() {
        // Pausing the map and stopping the countdown go together; isPause makes onEventMainThread
        // ignore replies until onResume.
        mMap.onPause();
        stopTimeTask();
        isPause = true;
        super.onPause();
    }

    /**
     * Receives every EventBus reply on the main thread and dispatches by flag; only replies for
     * this fragment's requests change its state.
     */
    public void onEventMainThread(EventBusModel eventBusModel) {
        // The "isAlpha" event clears selection and forces a first-show refresh even when hidden or
        // paused.
        if (eventBusModel.flag.equalsIgnoreCase("isAlpha")) {
            isAlpha = false;
            isFirst = true;
            isFirstShow = true;
            mBottomPanel.hidePanelTitle();
        }
        // Other replies that arrive while hidden or paused are dropped, so a list or detail
        // requested just before pausing is lost.
        if (isHidden() || isPause)
            return;

        // Both outcomes of the movement-alarm request close the progress dialog and show the
        // server's message.
        if (eventBusModel.flag.equals(C.message.getSuccessFlag("setAbnormalMovementAlarm_"))) { //异动告警
            closeProgressDialog();
            showToast(eventBusModel.getMsg());
        } else if (eventBusModel.flag.equals(C.message.getFailureFlag("setAbnormalMovementAlarm_"))) { //异动告警
            closeProgressDialog();
            showToast(eventBusModel.getMsg());
        }

        // Message 1 is queued first but runs only after this method returns, so it sees the
        // filtered mAllDevices built below.
        if (eventBusModel.flag.equals(C.message.getSuccessFlag("GetCarList"))) {
            mHandler.sendEmptyMessage(1);
            PackageModel packageModel = eventBusModel.getData();
            LogUtil.d("===========获取有位置的车辆信息，getCode：" + eventBusModel.getCode() + "，数据条数：" + packageModel.dataTotalRows);

            if (eventBusModel.getCode() == 0) {
                // More than 50 rows switches to the bounds-following mode; an empty count means 50
                // or fewer. Example: "120" sets the mode and "30" clears it; a non-numeric count
                // throws.
                if (!"".equals(packageModel.dataTotalRows) && Integer.parseInt(packageModel.dataTotalRows) > 50) {
                    mIsNeedChangeMapListen = true;
                } else {
                    mIsNeedChangeMapListen = false;
                }
                // A non-empty reply replaces mAllDevices with the new list object.
                if (!packageModel.isNullRecord) {
                    mAllDevices = (List<Device>) packageModel.getData();
                    Iterator<Device> iterator = mAllDevices.iterator();
                    // Devices without both coordinates cannot be drawn and are removed.
                    while (iterator.hasNext()) {
                        Device next = iterator.next();
                        if (next.lat == null || next.lat.isEmpty() || next.lng == null || next.lng.isEmpty()) {
                            iterator.remove();
                        }

                    }

                    // While the panel is open, the shown device is appended if the reply lacks it,
                    // so the panel keeps a device to step from.
                    if (mBottomPanel.isPanelTitleShowing()) {
                        boolean found = false;
                        ListIterator<Device> iterator2 = mAllDevices.listIterator();
                        while (iterator2.hasNext()) {
                            Device next = iterator2.next();
                            // With no device shown this counts as found and nothing is appended.
                            if (mCurrentDevice == null) {
                                found = true;
                                break;
                            }
                            if (mCurrentDevice.imei.equalsIgnoreCase(next.imei)) {
                                found = true;
                            }
                        }
                        if (!found)
                            mAllDevices.add(mCurrentDevice);
                    }
                    // The first large reply after a reset copies the whole list; later ones merge
                    // into the copy set in the background.
                    if (mIsNeedChangeMapListen) {
                        if (isCopyAllDevice) {
                            mCopyAllDevices.clear();
                            mCopyAllDevices.addAll(mAllDevices);
                            isCopyAllDevice = false;
                            getCopyDevicePoints();
                        } else{
                            // Merges on snapshots off the main thread; mCopyPoints updates only
                            // when the merge finishes.
                            updateSomeDeviceInfo();
                        }
                    }
                    // Each list cycle also refreshes the open panel's details.
                    if (mBottomPanel.isPanelTitleShowing() && mCurrentDevice != null && mCurrentDevice.imei != null)
                        mSProxy.Method("GetCarDetail", mCurrentDevice.imei);
                } else {
                    // An empty reply leaves only the shown device, or nothing when the panel is
                    // closed.
                    mAllDevices = new ArrayList<Device>();
                    if (mBottomPanel.isPanelTitleShowing())
                        mAllDevices.add(mCurrentDevice);
                }
            } else {
                // A non-zero code shows the message matched to that code.
                showToast(RetCode.getCodeMsg(getActivity(), eventBusModel.getCode()));
            }
            // Ends a manual refresh; stopRefreshRotate does nothing for a timer refresh, where the
            // timer posts its own restart.
            stopRefreshRotate();
        } else if (eventBusModel.flag.equals(C.message.getFailureFlag("GetCarList"))) {
            showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
            stopRefreshRotate();
            mHandler.sendEmptyMessage(1);
        }
        // Detail replies are taken only when the caller name contains "HomeFragment", so details
        // requested by other screens do not overwrite this panel.
        if (eventBusModel.flag.equals(C.message.getSuccessFlag("GetCarDetail"))
                && eventBusModel.caller.contains("HomeFragment")) {
            PackageModel packageModel = eventBusModel.getData();
            if (eventBusModel.getCode() == 0) {
                if (!packageModel.isNullRecord) {
                    DeviceDetail detail = (DeviceDetail) packageModel.getData();
                    LogUtil.d("csy===获取vDevice:" + detail.rvcFlag + "=photoFlag:" + detail.photoFlag +
                            "==Camera flag:" + detail.cameraFlag + "==V:" + detail.videoFlag);
                    // setBottomText runs before mDevice is stored, so the control-screen choice
                    // reads the new detail afterwards.
                    setBottomText(detail);
                    mDevice = detail;
                } else {
                    mLoadingView.showNoResultData(mLanguageUtil.getString("common_not_result"));
                }
            } else {
                mLoadingView.showNoResultData(mLanguageUtil.getString("common_not_result"));
            }
        } else if (eventBusModel.flag.equals(C.message.getFailureFlag("GetCarDetail"))
                && eventBusModel.caller.contains("HomeFragment")) {
            showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
            mLoadingView.showNetworkError(mLanguageUtil.getString("protocol_data_load_fail"));
        }

        // Share reply: the returned ciphertext goes into the share URL.
        if (eventBusModel.flag.equals(C.message.getSuccessFlag("GetDeviceinfoDes"))) {
            PackageModel packageModel = eventBusModel.getData();
            if (eventBusModel.getCode() == 0) {

                des = (String) packageModel.getData();

                // An empty ciphertext ends the method without building a URL.
                if (des == null || des.isEmpty()) {
                    return;
                }
                // Adds a slash only when the host lacks a trailing one, so the path always has
                // exactly one separator.
                shareUrl = Constant.SHARE_API_HOST + (Constant.SHARE_API_HOST.endsWith("/") ? "" : "/")
                        + "track/share?ciphertext=" + des;

                // The helper presents the share options with the new URL.
                mShareHelper.controlShareStyle(shareUrl);
            } else {
                showToast(RetCode.getCodeMsg(getMainActivity(), packageModel.code));
            }
        } else if (eventBusModel.flag.equals(C.message.getFailureFlag("GetDeviceinfoDes"))) {
            showToast(RetCode.getCodeMsg(getMainActivity(), eventBusModel.getCode()));
        }
    }

    /**
     * Merges the latest page into the full copied set. An entry whose imei appears in the new page
     * is replaced by the fresh object, and entries not in the page are kept. The merge works on
     * copies of both lists taken on the main thread; the set and the point list are replaced on
     * the main thread when it ends.
     */
    class WorkTask extends AsyncTask<Object, Object, Object>{

        /**
         * Runs on a worker thread over the snapshot lists, touching no view and no field.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            Log.e("lzx", "doInBackground ====================");
            // params[0] is the copy-set snapshot and params[1] is the new page, in the order
            // updateSomeDeviceInfo passes them.
            List<Device> copyAll = (List<Device>) params[0], all = (List<Device>) params[1];
            int copySize = copyAll.size();
            int size = all.size();
            List<Device> copyList = new ArrayList<Device>();
            // For each copy entry, adds it, then swaps it for a page entry with the same imei.
            // Example: copy [A, B, C] and page [B'] give [A, B', C]; page entries missing from the
            // copy set are not added.
            for (int i = 0; i < copySize; i++) {
                Device copyDevice = copyAll.get(i);
                copyList.add(copyDevice);
                for (int j = 0; j < size; j++) {
                    Device currentDevice = all.get(j);
                    // Cost grows with copy size times page size, since each copy entry scans the
                    // whole page.
                    if (copyDevice.imei.equals(currentDevice.imei)){
                        copyList.remove(copyDevice);
                        copyList.add(currentDevice);
                    }
                }
            }
            // Returned to onPostExecute on the main thread.
            return copyList;
        }

        @Override
        protected void onPostExecute(Object copyList) {
            // A cancelled task does not reach this method, so a stale merge cannot overwrite the
            // set.
            mCopyAllDevices.clear();
            mCopyAllDevices.addAll((List<Device>) copyList);
            // Recomputes the copy points from the merged set.
            getCopyDevicePoints();
        }

        /**
         * True only while running; a task that is still pending is not cancelled by
         * updateSomeDeviceInfo.
         */
        public boolean isStart() {
            return getStatus() == Status.RUNNING;
        }
    }

    /**
     * 开始新的任务 更新筛选点的信息
     */
    @SuppressLint("StaticFieldLeak")
    private void updateSomeDeviceInfo(){
        // Starts a new merge after cancelling a running one, so only the latest page's result
        // lands.
        Log.e("lzx", "updateSomeDeviceInfo ====================");
        if (mWorkTask != null && mWorkTask.isStart()){
            mWorkTask.cancel(true);
            mWorkTask = null;
        }
        mWorkTask = new WorkTask();
        // Copies of both lists are passed so the worker never iterates lists that the main thread
        // changes.
        mWorkTask.execute(new ArrayList<Device>(mCopyAllDevices), new ArrayList<Device>(mAllDevices));
    }

    /**
     * 获取筛选点的经纬度
     */
    private void getCopyDevicePoints(){
        // Rebuilds mCopyPoints from mCopyAllDevices and also stores the converted position on each
        // device.
        mCopyPoints.clear();
        for (Device device : mCopyAllDevices) {
            // 停用或激活后已过期的，去掉
            if (device.lat == null || device.shutDownStatus.equalsIgnoreCase("DISABLE")
                    || (device.activationFlag.equalsIgnoreCase("1") && device.expireFlag.equalsIgnoreCase("0")))
                continue;
            // Empty coordinates are skipped like in refreshMaker; a null lng with a non-empty lat
            // throws here.
            if (device.lat.length() == 0 || device.lng.length() == 0)
                continue;
            // Raw strings are parsed and then gpsConversion turns them into the map's coordinates.
            MyLatLng latLng = new MyLatLng(device.latitudeAsDouble(), device.longitudeAsDouble());
            latLng = latLng.gpsConversion(latLng);
            device.latLng = latLng;
            mCopyPoints.add(device.latLng);
        }
    }

    /**
     * Static handler holding only a weak reference, so queued messages do not keep the fragment
     * alive.
     */
    static class  MapHandler extends Handler{
        /**
         * Cleared by the garbage collector once the fragment is gone; handleMessage then does
         * nothing.
         */
        WeakReference<HomeFragment> mWeakReference;
        public MapHandler(HomeFragment fragment) {
            mWeakReference = new WeakReference<HomeFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            HomeFragment fragment = mWeakReference.get();
            if (fragment == null)
                return;
            // Message 0 refreshes the control view's zoom state on each camera change.
            switch (msg.what) {
                case 0:
                    fragment.mMapControlView.controlZoom();
                    break;
            }
        }
    }

    /**
     * Created with the fragment; onDestroyView drops its queued messages.
     */
    private MapHandler mapHandler = new MapHandler(this);

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes pending zoom messages so none reach views that no longer exist.
        mapHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        // Set first so replies that arrive during teardown are ignored.
        isPause = true;
        // A cancelled merge does not call onPostExecute.
        if (mWorkTask != null) {
            mWorkTask.cancel(true);
            mWorkTask = null;
        }
        stopTimeTask();
        // Cancels the Timer for good; it cannot schedule tasks afterwards.
        mTimer.cancel();
        mMap.onDestroy();
        mShareHelper.stopSDK();
        // Unregisters last, after the map and share helper are released.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initTask() {

        // Any previous task is cancelled first, which also resets the count to 15.
        if (mTask != null) {
            stopTimeTask();
            mTask = null;
        }
        // Each tick hops to the UI thread; starting at 15 the label counts 15 down to 1 over
        // fifteen one-second ticks, and the sixteenth tick refreshes.
        mTask = new TimerTask() {

            @Override
            public void run() {
                // getActivity() must be non-null when the tick fires; stopTimeTask in onPause and
                // onDestroy keeps the tick from running after that.
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // A detached fragment leaves its views untouched.
                        if (isDetached()) {
                            return;
                        }
                        // Only the label changes while time remains, and the fixed-package variant
                        // keeps its company text.
                        if (mInterval > 0) {
                            if (isAdded() && !isAppointedPackageName)
                                mRefresh.setText(String.format(mLanguageUtil.getString("main_refresh_time"), mInterval));
                        } else {
                            // At zero: cancels this task, resets to 15, and posts message 0 to
                            // refresh and message 3 to start a fresh task through initTask.
                            mTask.cancel();
                            mInterval = 15;
                            if (isAdded()  && !isAppointedPackageName)
                                mRefresh.setText(String.format(mLanguageUtil.getString("main_refresh_time"), mInterval));
                            log("TimerTask" + mInterval);
                            mHandler.sendEmptyMessage(0);
                            mHandler.sendEmptyMessageDelayed(3, 0);
                        }
                        // Runs after the zero branch too, but initTask from message 3 sets the
                        // count back to 15 before the new task starts.
                        mInterval--;
                    }
                });
            }
        };
        // First tick at once, then every 1000 ms.
        mTimer.schedule(mTask, 0, 1000);
    }

    /**
     * Cancels the task and resets the count; the task reference stays, and initTask replaces it.
     */
    private void stopTimeTask() {
        if (mTask != null) {
            mInterval = 15;
            mTask.cancel();

        }
    }

    /**
     * Requests devices inside the visible map area, converted to the coordinates the request
     * takes.
     */
    public void getDeviceListInfo() {
        // Without network the refresh spinner stops and a toast explains why.
        if (Functions.getNetworkState(getMainActivity()) == 0) {
            stopRefreshRotate();
            showToast(mLanguageUtil.getString("protocol_network_none"));
            return;
        }

        // Without a ready map there are no bounds to send, so the request is skipped.
        if (mMap.isNull() || mMap.getProjection().mProjection == null) {
            stopRefreshRotate();
            return;
        }

        // Reads the current visible bounds into the reused holders.
        mNortheast.mLatLng = mMap.getLatLngBounds().mLatLngBounds.northeast;
        mSouthwest.mLatLng = mMap.getLatLngBounds().mLatLngBounds.southwest;
        MyLatLng gpsNortheast = new MyLatLng(mNortheast.mLatLng.latitude, mNortheast.mLatLng.longitude);
        // Each corner is converted with convertBaiduToGPS before being sent.
        gpsNortheast = gpsNortheast.convertBaiduToGPS(gpsNortheast);
        MyLatLng gpsSouthwest = new MyLatLng(mSouthwest.mLatLng.latitude, mSouthwest.mLatLng.longitude);
        gpsSouthwest = gpsSouthwest.convertBaiduToGPS(gpsSouthwest);
        // Northeast gives the maxima and southwest the minima, matching getCarList's latMax,
        // lngMax, latMin, lngMin order.
        getCarList(gpsNortheast.latitude + "", gpsNortheast.longitude + "", gpsSouthwest.latitude + "",
                gpsSouthwest.longitude + "");

    }

    /**
     * 获取当前视野范围的车辆
     *
     * @param latMax
     * @param lngMax
     * @param latMin
     * @param lngMin
     */
    private void getCarList(String latMax, String lngMax, String latMin, String lngMin) {
        // A pending merge is dropped so an older page's result cannot replace the copy set after
        // this request.
        if (mWorkTask != null){
            mWorkTask.cancel(true);
            mWorkTask = null;
        }
        // Sends the organization id, the bounds and the zoom cut to an int. Example: zoom 14.7 is
        // sent as "14".
        mSProxy.Method("GetCarList", GlobalData.getUser().orgId + "", latMax, lngMax, latMin, lngMin,
                ((int) mMap.getZoom()) + "");
    }

    /**
     * 刷新地图上的设备标记，并去掉停用或已过期的设备
     *
     * @param latlngs --- 经纬度对象集合
     * @param devices --- 设备对象集合
     */
    private void refreshMaker(List<MyLatLng> latlngs, List<Device> devices) {
        // Redraws every marker from the given devices and refills the given point list: mPoints
        // with mAllDevices, or mCopyPoints with the copy set.
        mMap.clear();
        // Clears the caller's list in place, so the field passed in is rebuilt.
        latlngs.clear();
        // Devices to drop are collected and removed after the loop, so the list being iterated is
        // not changed during iteration.
        List<Device> removeList = new ArrayList<Device>();
        if (devices != null && devices.size() > 0) {

            for (Device device : devices) {
                // Devices with a null lat are skipped without a marker and are not removed.
                if (device.lat == null)
                    continue;
                // 停用或激活后已过期的，去掉
                if (device.shutDownStatus.equalsIgnoreCase("DISABLE")
                        || (device.activationFlag.equalsIgnoreCase("1") && device.expireFlag.equalsIgnoreCase("0"))) {
                    // Disabled or expired devices are removed from both lists below.
                    removeList.add(device);
                } else {
                    // Empty coordinates skip the device without removing it.
                    if (device.lat.length() == 0 || device.lng.length() == 0)
                        continue;
                    MyLatLng latLng = new MyLatLng(device.latitudeAsDouble(), device.longitudeAsDouble());
                    latLng = latLng.gpsConversion(latLng);
                    device.latLng = latLng;
                    latlngs.add(device.latLng);
                    String deviceName = device.getCarOwnerAndPlateNumber();
                    String status;

                    // A new view per device; status "0" is offline, "1" is static and any other
                    // value is online.
                    MarkerView markerView = new MarkerView(getMainActivity());
                    if (device.status.equalsIgnoreCase("0")) {
                        status = "offline";
                        markerView.setIcon(mMarkerView.mOffineDevice);
                        markerView.setMarkerContent(deviceName, R.drawable.device_home_mark_bg_offline,
                                R.color.common_color_919191);
                    }
                    else if (device.status.equalsIgnoreCase("1")) {
                        status = "static";
                        markerView.setIcon(mMarkerView.mStaticDevice);
                        markerView.setMarkerContent(deviceName, R.drawable.device_home_mark_bg_static,
                                R.color.common_color_ff4151);
                    } else {
                        status = "online";
                        markerView.setIcon(mMarkerView.mOnlineDevice);
                        markerView.setMarkerContent(deviceName, R.drawable.device_home_mark_bg_online,
                                R.color.common_color_56c332);
                    }

                    // The icon is then replaced by the URL from getPngName, so the template icon
                    // is only the starting value.
                    markerView.setIcon(getPngName(device, status));
                    // Rotates the icon by the device heading.
                    markerView.setDegree(device.getDirection());
                    MyBitmapDescriptor bitmap = new MyBitmapDescriptor(markerView);
                    MyMarkerOptions options = new MyMarkerOptions().position(device.latLng).icon(bitmap);
                    MyMarker marker = mMap.addMarker(options);

                    // The imei stored in the marker's extras is what the tap handler in onMapReady
                    // reads back.
                    if (marker != null) {
                        // While a selection is active, every marker but the shown device's is
                        // drawn dimmed; this reads mCurrentDevice.imei.
                        if (isAlpha && !device.imei.equalsIgnoreCase(mCurrentDevice.imei)) {
                            marker.setAlpha(MARKER_ALPHA);
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("marker", device.imei);
                        marker.setExtraInfo(bundle);
                        device.marker = marker;
                    }
                    // Swaps in the fresh object for the shown device so mCurrentDevice points at
                    // the new marker, then raises it.
                    if (mCurrentDevice != null && device.imei.equalsIgnoreCase(mCurrentDevice.imei)) {
                        mCurrentDevice = device;
                        if (mCurrentDevice != null) {
                            if (mCurrentDevice.marker != null)
                                mCurrentDevice.marker.setToTop();
                        }
                    }
                }
            }
            // 去除停用或已过期的设备
            mCopyAllDevices.removeAll(removeList);
            // Removal works on both lists whichever list was passed in.
            mAllDevices.removeAll(removeList);
        }
        // Re-finds the shown device's index, or hides the panel title if it is gone.
        controlChangeButtonInRefresh();
    }

    /**
     * Builds the marker icon URL from icon name, status and a resolution suffix. Example: icon
     * "car", status "online", width 1080 gives ICON_HOST + "new_car_online_3.png"; an empty icon
     * uses "other", and width 720 or less uses "_2.png".
     */
    private String getPngName(Device device, String status) {
        StringBuffer sb = new StringBuffer(Constant.ICON_HOST);
        sb.append("new_");
        sb.append(device.icon.isEmpty() ? "other" : device.icon);
        sb.append("_");
        sb.append(status);
        if (GlobalData.mScreenWidth > 720)
            sb.append("_3.png");
        else
            sb.append("_2.png");
        return sb.toString();
    }

    // 随屏幕大小缩放
    private void setAllinVisibleRange(List<MyLatLng> list) {
        // The log shows mPoints' size even when another list is passed.
        LogUtil.d("setAllinVisibleRange mPoints.size() " + mPoints.size());
        // An empty list leaves the camera where it is.
        if (list.size() > 0)
            MapUtil.setLatLngBounds(list, mMap, true);
        // The next locate tap goes to the user's location.
        switchFlag = true;
        // Ends the first-load behavior: no more single-device auto-select or automatic fitting.
        isFirst = false;
    }

    /**
     * Which action the next locate tap takes; set by setAllinVisibleRange and onLocationResult and
     * switched inside the locate callback.
     */
    private boolean switchFlag = false;

    /**
     * 车辆列表刷新、地址超时、定时刷新和定位超时的消息处理
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        // Runs on the main thread; messages come from the countdown, list replies, the address
        // lookup, the locate button and manual refresh.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 0 requests the device list, unless no user is logged in; then it only stops a
                // running manual refresh.
                case 0:
                    if (GlobalData.getUser() == null || GlobalData.getUser().id == null) {
                        if (isRefreshing)
                            stopRefreshRotate();
                        return;
                    }
                    // First show asks with all-zero bounds and makes the next large reply rebuild
                    // the copy set; later refreshes use the visible bounds.
                    if (isFirstShow) {
                        isCopyAllDevice = true;
                        getCarList("0", "0", "0", "0");
                        isFirstShow = false;
                    } else
                        getDeviceListInfo();
                    break;

                // 1 redraws markers after a list reply; on first load with exactly one device it
                // also centers on that device and opens its panel.
                case 1:
                    // Auto-select happens only while isFirst is true, so it stops once
                    // setAllinVisibleRange has run.
                    if (mAllDevices != null && mAllDevices.size() == 1 && isFirst) {
                        if (mAllDevices.get(0) == null || mAllDevices.get(0).lat == null
                                || mAllDevices.get(0).lat.isEmpty()) {
                            return;
                        }
                        if (mMap != null)
                            mMap.location(mAllDevices.get(0).latLng);
                        showDeviceInfo(mAllDevices.get(0));
                        mShowDevice = 0;
                    }

                    // Always redraws from mAllDevices into mPoints, including after a failed
                    // reply.
                    refreshMaker(mPoints, mAllDevices);

                    // On first load fits all markers after 100 ms, once the new markers are on the
                    // map.
                    if (isFirst && !mMap.isNull())
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setAllinVisibleRange(mPoints);
                            }
                        }, 100);

                    break;
                // 2 ends the address wait with the null-address text.
                case 2:
                    mAddress.setText(mLanguageUtil.getString("main_device_null_addr"));
                    break;
                // 3 restarts the countdown.
                case 3:
                    initTask();
                    break;
                // 93 ends a location wait that got no fix in time.
                case 93:
                    ToastUtil.showToast(getContext(),"获取当前定位失败，请稍后重试");
                    isGetLocation =false;
                    break;
            }
        }

        ;
    };

    /**
     * Share results and top-ad text; messages come from the share callbacks and getADdata.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    showToast(mLanguageUtil.getString("wechat_share_succ"));
                    break;
                case 3:
                    showToast(mLanguageUtil.getString("friend_share_succ"));
                    break;
                case 4:
                    showToast(mLanguageUtil.getString("qq_share_succ"));
                    break;
                case 6:
                    showToast(mLanguageUtil.getString("share_fail"));
                    break;
                // 7 shows the text ad in the top bar with msg.obj as content.
                case 7:
                    // 显示顶部广告文字
                    lineADLayout.setVisibility(View.VISIBLE);
                    mTvLineADcontent.setText(msg.obj.toString());
                    mTvLineADcontent.requestFocus();
                    break;
            }
        }
    };

    @Override
    public void onMapStatusChangeStart(MapChange mapChange) {

    }

    @Override
    public void onMapStatusChange(MapChange mapChange) {
        // Every camera step updates the zoom controls through the weak handler.
        mapHandler.sendEmptyMessage(0);
    }

    @Override
    public void onMapStatusChangeFinish(MapChange mapChange) {
        // Only in the more-than-50 mode, each finished move reschedules message 0 for 2000 ms
        // later, so a burst of pans causes one reload 2 s after the last.
        if (!mMap.isNull())
            if (mIsNeedChangeMapListen) {
                log("onMapStatusChangeFinish" + mInterval);
                mHandler.removeMessages(0);
                mHandler.sendEmptyMessageDelayed(0, 2000);
            }
    }

    @Override
    public void onGetAddress(String address) {
        // An empty result is ignored and the timeout from the address button shows the
        // null-address text.
        if (!TextUtils.isEmpty(address)) {
            mHandler.removeMessages(2);
            mSearchAddr.setVisibility(View.GONE);
            mAddress.setVisibility(View.VISIBLE);
            mAddress.setText(address);
        }
    }

    @Override
    public void onSilideBottomPanel(boolean isPanelOpen) {
        // Keeps the arrow checkbox in step with the panel; onCheckedChanged then swaps the arrow
        // animation.
        mFootArrowDownUp.setChecked(isPanelOpen);
    }

    @Override
    public void onNetworkRetryEvent() {
        // Retry repeats the detail request for the shown device.
        getDeviceDetail();
    }

    public void getDeviceDetail() {
        // Requests details for the shown device; mCurrentDevice must be set.
        mSProxy.Method("GetCarDetail", mCurrentDevice.imei);
    }

    /**
     * Handles three results: a switched account, a picked share validity, and the return from
     * location settings.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After switching accounts the markers, lists and selection are cleared and the next
        // refresh behaves like a first show with all-zero bounds.
        if (requestCode == REQUESTCODE && resultCode == RESULTCODE) {

            isFirst = true;
            isFirstShow = true;

            // Dropping the shown device keeps the next list reply from appending it.
            mCurrentDevice = null;
            if (mMap != null && !mMap.isNull()) {
                mMap.clear();
                mPoints.clear();
                mAllDevices.clear();
            }
            // A returned nickname becomes the navigation title.
            String nickName = data.getStringExtra("nickname");
            if (nickName != null)
                getNavigation().setNavTitle(nickName);
            mBottomPanel.hidePanelTitle();
            isAlpha = false;

        }

        // The picked position maps to hours: 0 to 1, 1 to 3, 2 to 6, 3 to 12, 4 to 24 and 5 to
        // 720; other positions keep the previous value.
        if (requestCode == ShareHelper.REQUEST_VALIDITY) {
            if (data == null) {
                return;
            }
            try {
                int position = data.getIntExtra(ShareHelper.EXTRA_POSITION, 0);
                mShareHelper.setSelectTime(position);

                // Example: position 3 sets 12 hours, which onConfirmShare sends with the share
                // request.
                switch (position) {
                    case 0:
                        mValidhour = 1;
                        break;
                    case 1:
                        mValidhour = 3;
                        break;
                    case 2:
                        mValidhour = 6;
                        break;
                    case 3:
                        mValidhour = 12;
                        break;
                    case 4:
                        mValidhour = 24;
                        break;
                    case 5:
                        mValidhour = 720;
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // When the user returns from location settings with location now on, starts waiting for a
        // fix.
        if (requestCode == PermissionUtil.REQUEST_GPS){
            LogUtil.i("onActivityResult +getMyLocation ");
            if (PermissionUtil.isGpsOpen(mMainActivity))
                getMyLocation();
        }
    }

    /**
     * Waits for a fix rather than requesting one: onLocationResult ends the wait, or message 93
     * after 5000 ms reports failure.
     */
    private void getMyLocation(){
        // A second call during a wait only shows a please-wait toast.
        if (isGetLocation){
            ToastUtil.showToast(getContext(),"正在获取当前位置，请稍候");
            return;
        }
        isGetLocation = true;
        mHandler.sendEmptyMessageDelayed(93,50 * 100);
    }


    /**
     * Top text ad: shown by handler message 7, hidden by the close button, and its text is focused
     * when the screen is shown.
     */
    @ViewInject(R.id.main_home_line_ad_layout)
    LinearLayout lineADLayout;

    @ViewInject(R.id.linear_ad_click)
    LinearLayout lineADClick;

    @ViewInject(R.id.home_text_top_ad_content)
    TextView mTvLineADcontent;

    @ViewInject(R.id.home_close_top_ad)
    ImageView mIvCloseLineAD;

    /**
     * Manual refresh: starts the spinner, stops the countdown and posts an immediate message 0;
     * stopRefreshRotate later restarts the countdown.
     */
    public void startRefreshRotate() {
        Animation rotateAnimation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.view_wait_progress_dialog);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        // The animation is never null after loadAnimation, so the check only guards the view.
        if (rotateAnimation != null && mIvRefresh != null) {
            mIvRefresh.startAnimation(rotateAnimation);
            if (mHandler != null) {
                stopTimeTask();
                mHandler.sendEmptyMessage(0);
                // Set after posting, but message 0 runs later, so the handler already sees it
                // true.
                isRefreshing = true;
            }
        }
    }

    /**
     * Stops the spinner and restarts the countdown through message 3, only when a manual refresh
     * is running.
     */
    public void stopRefreshRotate() {
        if (!isRefreshing)
            return;
        if (mIvRefresh != null)
            mIvRefresh.clearAnimation();
        if (mHandler != null)
            mHandler.sendEmptyMessageDelayed(3, 0);
        isRefreshing = false;
    }

    @Override
    public void onLocationResult(MyLatLng location, String address) {
        // A missing location or one with a zero coordinate is ignored.
        if (location != null && location.latitude != 0f && location.longitude != 0f) {
            GlobalData.setLatLng(location);
            GlobalData.getLatLng().address = address;
            // Only a pending wait moves the camera; passive updates just store the location.
            if (isGetLocation){
                mHandler.removeMessages(93);
                isGetLocation = false;
                mMap.location(location);
                // The next locate tap fits the devices.
                switchFlag = false;
            }
        }

    }

    @Override
    public void onSlidBottomPanelTitleShow(int marginBottom) {
        imageNotice.setImageResource(R.drawable.slide_bottom_panel_up_animalist);
        // Restarts the arrow animation each time the title appears.
        AnimationDrawable anim = (AnimationDrawable) imageNotice.getDrawable();
        anim.start();
        int height = mMapControlView.getMeasuredHeight();
        int childViewTotalHeight = mMapControlView.getChildViewTotalHeight();
        // Leftover space in the control view once its children are stacked.
        int paddingBottom = height - childViewTotalHeight;
        // Adds padding so the controls stay above the panel. Example: height 1000, children 700,
        // margin 400 leaves 600 < 700, so padding is 300; margin 200 leaves 800, so padding is
        // 220.
        if ((height - marginBottom) < childViewTotalHeight) {
            mMapControlView.setPadding(MapControlView.DEFAULTPADDING, 6, MapControlView.DEFAULTPADDING, paddingBottom);
        } else {
            mMapControlView.setPadding(MapControlView.DEFAULTPADDING, 6, MapControlView.DEFAULTPADDING,
                    marginBottom + 20);
        }
    }

    @Override
    public void onSlidBottomPanelTitleHide() {
        // With the title gone the controls return to their default bottom padding.
        mMapControlView.setPadding(MapControlView.DEFAULTPADDING, 6, MapControlView.DEFAULTPADDING,
                MapControlView.DEFAULTPADDINGBOTTOM);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked means the panel is open and shows the down-arrow animation; unchecked shows the
        // up-arrow one.
        if (isChecked) {
            imageNotice.clearAnimation();
            imageNotice.setImageResource(R.drawable.slide_bottom_panel_down_animalist);
            AnimationDrawable anim = (AnimationDrawable) imageNotice.getDrawable();
            anim.start();
        } else {
            imageNotice.clearAnimation();
            imageNotice.setImageResource(R.drawable.slide_bottom_panel_up_animalist);
            AnimationDrawable anim = (AnimationDrawable) imageNotice.getDrawable();
            anim.start();
        }
    }

    /**
     * Turns a platform result into a handler message so the toast shows on the main thread;
     * messages 2, 3 and 4 show success toasts.
     */
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        if (platform.getName().equals(SinaWeibo.NAME)) {
            handler.sendEmptyMessage(1);
        } else if (platform.getName().equals(Wechat.NAME)) {
            handler.sendEmptyMessage(2);
        } else if (platform.getName().equals(WechatMoments.NAME)) {
            handler.sendEmptyMessage(3);
        } else if (platform.getName().equals(QQ.NAME)) {
            handler.sendEmptyMessage(4);
        }
    }

    @Override
    public void onError(Platform platform, int i, Throwable t) {
        t.printStackTrace();
        // Message 6 carries the error text; the handler shows a generic failure toast.
        Message msg = new Message();
        msg.what = 6;
        msg.obj = t.getMessage();
        handler.sendMessage(msg);
    }

    @Override
    public void onCancel(Platform platform, int i) {
        handler.sendEmptyMessage(5);
    }

    @Override
    public void onConfirmShare() {
        // Asks for the share ciphertext for the shown device with the chosen validity hours; the
        // reply builds shareUrl.
        mSProxy.Method("GetDeviceinfoDes", mCurrentDevice.imei, mValidhour + "");
    }

    @Override
    public void onSystemShare() {

        // 点击后创建一个隐式的Intent
        Intent intent = new Intent(Intent.ACTION_SEND);

        // 设定Intent的数据类型
        intent.setType("text/plain");
        // 设定附加消息
        // 可以让你选择短信发送还是邮件分享等等

        intent.putExtra(Intent.EXTRA_SUBJECT, mLanguageUtil.getString("my_position"));
        // Puts shareUrl from the last GetDeviceinfoDes reply at the end of the text.
        intent.putExtra(Intent.EXTRA_TEXT, mLanguageUtil.getString("point_me_my_position") + shareUrl);
        // 确定Intent的活动
        // 注意我们使用createChooser弹出可以选择活动的对话框
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Lets the user pick the app that sends the text.
        startActivity(Intent.createChooser(intent, mLanguageUtil.getString("my_share")));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open share window and consumes the key; otherwise the base handling
        // runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (mShareHelper != null && mShareHelper.isShow()) {
                mShareHelper.dismiss();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Image ad dialog; its buttons cancel it through this field.
     */
    private AlertDialog boxAddialog;

    /**
     * Shows the image ad at a fixed share of the screen; closing or tapping stores the current
     * time, which getADdata reads next time.
     */
    public void showBoxAdDialog(Context mContext, Bitmap bitmap) {
        if (!isShowDialog) return;
        View adLayout = LayoutInflater.from(mContext).inflate(
                R.layout.dialog_home_show_boxad, null);
        // Not cancelable, so only the close button or the image dismisses it.
        boxAddialog = new AlertDialog.Builder(mContext, R.style.home_ad_AlertDialogStyle).create();
        boxAddialog.setCancelable(false);
        // Skips show while the activity is finishing, but the window is still sized below.
        if (!getActivity().isFinishing()) {
            boxAddialog.show();
        }
        // The custom layout replaces the dialog's content window after show.
        Window adWindow = boxAddialog.getWindow();
        adWindow.setContentView(adLayout);

        // 调整dialog背景大小
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Activity.WINDOW_SERVICE);
        // Sized to 80% of screen width and 70% of height. Example: 1080 x 1920 gives 864 x 1344.
        int width = windowManager.getDefaultDisplay().getWidth();
        int height = windowManager.getDefaultDisplay().getHeight();
        WindowManager.LayoutParams params = boxAddialog.getWindow().getAttributes();
        params.width = (int) (0.8 * width);
        params.height = (int) (0.7 * height);
        boxAddialog.getWindow().setAttributes(params);

        View adClose = adLayout.findViewById(R.id.img_close_boxad);
        adClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stores the dismissal time for the interval check in getADdata.
                boxAddialog.cancel();
                if (sharedPre != null)
                    sharedPre.saveHomeDialogAdShowtime(String.valueOf(System.currentTimeMillis()));
            }
        });
        ImageView adImage = (ImageView) adLayout.findViewById(R.id.img_boxad);
        adImage.setImageBitmap(bitmap);
        adImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boxAddialog.cancel();
                if (sharedPre != null)
                    sharedPre.saveHomeDialogAdShowtime(String.valueOf(System.currentTimeMillis()));
                // Opens the ad page when an ad list exists and a click URL is stored.
                if (FileSaveUtil.getObject(getMainActivity()) != null && sharedPre.getHomeDialogAdUrl() != null && !sharedPre.getHomeDialogAdUrl().equals("")) {
                    Intent intent = new Intent(getActivity(), AdWebViewActivity.class);
                    intent.putExtra("mUrl", sharedPre.getHomeDialogAdUrl());
                    intent.putExtra("clear", true);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Loads a downloaded ad image from SplashActivity.adPath plus the file name; returns null when
     * the file is missing.
     */
    public Bitmap getADBitmap(String fileName) {
        LogUtil.e("++++++++++++++++++++++++++++++++++++++++++++++++++++++\n--");
        FileInputStream inputStream;
        try {
            String path = SplashActivity.adPath + fileName;
            inputStream = new FileInputStream(path);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        // decodeStream returns null for unreadable data; the stream is closed either way.
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
        CloseUtils.closeIO(inputStream);
        return bitmap;
    }

    /**
     * Picks the next ad of type 2, and when it is in its time window and enough time has passed
     * since the last one, shows its text and image.
     */
    public void getADdata() {
        if (sharedPre == null) {
            sharedPre = SharedPre.getInstance(getActivity());
        }
        // Without a saved ad list nothing happens.
        ADListBean adListBean = FileSaveUtil.getObject(getActivity());
        if (adListBean != null) {
            long version = adListBean.getVersion();
            ArrayList<ADbean> adBeans = adListBean.getBeans(2);
            // Last shown index for type 2; it advances one per call and wraps to 0.
            int lastAdIndex = sharedPre.getLastAdIndex(2);
            if (adBeans != null && adBeans.size() != 0) {
                // 轮流展示下一条广告
                if (adBeans != null && adBeans.size() > 0 && lastAdIndex < adBeans.size() - 1) {
                    // Example: with 3 ads, a stored 2 wraps to 0 and a stored 0 becomes 1.
                    lastAdIndex++;
                } else {
                    lastAdIndex = 0;
                }
                ADbean adBean = adBeans.get(lastAdIndex);
                if (adBean != null) {
                    // The index is saved before any time check, so a skipped call still advances
                    // the rotation.
                    sharedPre.saveCurrentAdIndex(2, lastAdIndex);
                    long currentTime = System.currentTimeMillis();
                    long lastShowTime = 0;
                    // Without a stored time the last-show time is 0, so the elapsed time is the
                    // current epoch time.
                    if (!sharedPre.getHomeDialogAdShowtime().equals("")) {
                        lastShowTime = Long.parseLong(sharedPre.getHomeDialogAdShowtime());
                    }
                    // Only ads whose start and end times bracket now are shown.
                    if (currentTime > adBean.getStartTime() && currentTime < adBean.getEndTime()) {
                        long interval = currentTime - lastShowTime;
                        // Past the first threshold the text ad is posted and the click URL stored.
                        if (interval > 31104000000L) {
                            Message msg = new Message();
                            msg.what = 7;
                            msg.obj = adBean.getContent();
                            if (handler != null)
                                handler.sendMessage(msg);
                            sharedPre.saveHomeDialogAdUrl(adBean.getClickUrl());
                            // Elapsed time below this second threshold ends here, before the image
                            // dialog.
                            if (interval < 1039228928L)
                                return;
                            // Records the ad version, then shows the image dialog when pics names
                            // a file; the last path segment is the file name. Example: "a/b/c.png"
                            // loads "c.png".
                            sharedPre.saveCurrentAdVersion(2, version);
                            if (adBean.getPics() != null && !adBean.getPics().equals("")) {
                                String[] picPaths = adBean.getPics().split("/");
                                Bitmap adBitmap = getADBitmap(picPaths[picPaths.length - 1]);
                                if (adBitmap != null)
                                    showBoxAdDialog(getActivity(), adBitmap);
                            }
                        }
                    }
                }
            }
        }
    }

    private void initBottomSlideMenu(List<HashMap<String, Object>> menuItems) {

        // Rebuilds the menu pages from scratch and starts on page 0.
        mPager.removeAllViews();// 首先清空pager中的view
        curIndex = 0;
        inflater = LayoutInflater.from(getActivity());
        // Rounds up. Example: 5 items make 1 page, 9 make 2, and 0 make none.
        pageCount = (int) Math.ceil(menuItems.size() * 1.0 / pageSize);

        mPagerList = new ArrayList<View>();
        for (int i = 0; i < pageCount; i++) {// 这里循环参数就是有多少个界面需要增加
            GridView gridView = (GridView) inflater.inflate(R.layout.main_home_menu_gridview, mPager, false);

            // Each grid's adapter gets the whole list with its page index and page size.
            HomeMenuViewPagerGridAdapter adapter = new HomeMenuViewPagerGridAdapter(menuItems, getMainActivity(), gridView, i, pageSize);

            gridView.setAdapter(adapter);

            mPagerList.add(gridView);// 增加ViewPager中的view
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Adds the offset of earlier pages. Example: position 2 on page 1 with 8 per
                    // page is mDatas index 10; this relies on curIndex matching the page shown.
                    position += curIndex * pageSize;// 当前界面中的位置正好算上前面的界面
                    dealWithOnItemClick(position);
                }
            });
        }

        // Sets the new page list on the pager.
        mPager.setAdapter(new ViewPagerAdapter(mPagerList));

        // Dots appear only for more than one page; a single page clears dots left from before.
        if (pageCount > 1) {
            setOvalLayout();
        } else if (mLlDot.getChildCount() > 0) {
            mLlDot.removeAllViews();
        }

    }

    /**
     * Runs the menu action for an mDatas index, chosen by comparing its text with localized
     * labels.
     */
    private void dealWithOnItemClick(int position) {

        Bundle bundle = new Bundle();
        String menuText = (String) mDatas.get(position).get("text");

        // The movement alarm can be turned on only while the device is offline ("0") or static
        // ("1"); otherwise an information dialog explains this.
        if (TextUtils.equals(menuText, getString(R.string.run_alarm))) {
            String status = mCurrentDevice.status;
            final com.fennovel.app.views.AlertDialog alertDialog = new com.fennovel.app.views.AlertDialog(getActivity());
            alertDialog.createDialog();
            alertDialog.setWarnIconVisibity(true);
            if (TextUtils.equals("0", status) || TextUtils.equals("1", status)) {
                alertDialog.setOkText("开启");
                alertDialog.setMsg("开启异动告警后，当前设备被检测到有位移时将会有告警信息产生。");
                alertDialog.setOkOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        showProgressDialog(R.string.common_wait_text);
                        // The reply closes the progress dialog and shows the server's message in
                        // onEventMainThread.
                        mSProxy.Method("setAbnormalMovementAlarm_", mCurrentDevice.imei);
                    }
                });
            } else {
                alertDialog.setOkText("我知道了");
                alertDialog.setMsg("只有在当前设备静止或者离线时，此功能才可开启。");
                alertDialog.setCancelVisible(false);
                alertDialog.setOkOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
            }
            alertDialog.show();


            return;
        }

        // From here the branches match onItemClick's, except the info screen and the added
        // remote-control entry.
        if (menuText.equals(mLanguageUtil.getString("common_commond"))) {
            if (Functions.isTasteAccount(getActivity())) {
                showToast(mLanguageUtil.getString("protocol_test_account_no_right"));
                return;
            }
            // 如果过期了
            if (mDeviceDetail.activationFlag.equalsIgnoreCase("1")
                    && mDeviceDetail.expireFlag.equalsIgnoreCase("0")) {
                showToast(mLanguageUtil.getString("device_expired"));
                return;
            }

            bundle.putString("imei", mCurrentDevice.imei);
            bundle.putString("icon", mCurrentDevice.icon);
            startActivity(CommandActivity.class, bundle);
        } else if (menuText.equals(mLanguageUtil.getString("common_alarm"))) {
            bundle.putString("imei", mCurrentDevice.imei);
            startActivity(AlarmActivity.class, bundle);
        } else if (menuText.equals(mLanguageUtil.getString("common_fence"))) {
            bundle.putString("ActivationFlag", mDeviceDetail.activationFlag);
            bundle.putString("ExpireFlag", mDeviceDetail.expireFlag);
            bundle.putString("imei", mCurrentDevice.imei);
            bundle.putParcelable("latlng", mCurrentDevice.latLng.mLatLng);
            startActivity(FenceApplyActivity.class, bundle);
        } else if (menuText.equals(mLanguageUtil.getString("common_navagation"))) {
            bundle.putString("imei", mCurrentDevice.imei);
            NavigationActivity.start_(getActivity(), bundle);
        } else if (menuText.equals(mLanguageUtil.getString("common_info"))) {
            bundle.putString("imei", mCurrentDevice.imei);
            startActivity(DeviceInfoActivity.class, bundle);
        } else if (menuText.equals(mLanguageUtil.getString("common_redio"))) {
            bundle.putString("mctype", mDeviceDetail.mcType);
            bundle.putString("isSetTime", mDeviceDetail.isSetTime);
            bundle.putString("imei", mCurrentDevice.imei);
            bundle.putString("longRecordValue", mCurrentDevice.longTimeRecordFlag);

            startActivity(DeviceRecordActivity.class, bundle);
        } else if (menuText.equals(mLanguageUtil.getString("common_controller"))) {
            bundle.putString("tripflag", mDeviceDetail.tripFlag);
            bundle.putString("imei", mCurrentDevice.imei);
            bundle.putString("icon", mCurrentDevice.icon);
            bundle.putString("devicename", mCurrentDevice.getCarOwnerAndPlateNumber());
            bundle.putString("Status", mCurrentDevice.status);
            bundle.putString("ActivationFlag", mDeviceDetail.activationFlag);
            bundle.putString("ExpireFlag", mDeviceDetail.expireFlag);
            bundle.putString("isobd", isOBDflag);
            if (mCurrentDevice.latLng != null)
                bundle.putParcelable("latlng", mCurrentDevice.latLng.mLatLng);
            if (GlobalData.getUser() != null && GlobalData.getUser().id != null)
                bundle.putSerializable("userid", GlobalData.getUser().id);
            bundle.putSerializable("arraylist", getDeviceList());

            // mDevice is null until a detail has arrived.
            if (mDevice.mcType.equalsIgnoreCase("V50+")) {
                startActivity(V50ControlActivity.class, bundle);

            } else {
                startActivity(DeviceControlActivity.class, bundle);
            }

        } else if (menuText.equals(mLanguageUtil.getString("common_share"))) {
            // Opening the share window resets validity to one hour.
            mValidhour = 1;
            mShareHelper.showShareWindow(this, mBottomPanel);
        } else if (menuText.equals(mLanguageUtil.getString("common_vehicle_condition"))) {
            bundle.putString("imei", mCurrentDevice.imei);
            bundle.putString("devicename", mCurrentDevice.getCarOwnerAndPlateNumber());
            startActivity(DeviceConditionActivity.class, bundle);
        } else if (menuText.equals(mLanguageUtil.getString("home_menu_remote_control"))) {

            // Remote control gets the imei and the detail's capability flags.
            bundle.putString("imei", mCurrentDevice.imei);
            LogUtil.d("csy===远程监控rvcFlag:" + mDeviceDetail.rvcFlag + "=photoFlag:" + mDeviceDetail.photoFlag +
                    "==Camera flag:" + mDeviceDetail.cameraFlag + "==V:" + mDeviceDetail.videoFlag);
            bundle.putBoolean("rvcFlag", mDeviceDetail.rvcFlag);
            bundle.putBoolean("photoFlag", mDeviceDetail.photoFlag);
            bundle.putBoolean("cameraFlag", mDeviceDetail.cameraFlag);
            bundle.putBoolean("videoFlag", mDeviceDetail.videoFlag);

            startActivity(RemoteControlActivity.class, bundle);
        }
    }

    // 设置小圆点
    public void setOvalLayout() {
        // One dot per page, with the first marked selected because paging restarts at page 0.
        mLlDot.removeAllViews();
        for (int i = 0; i < pageCount; i++) {

            // Dots are inflated with the inflater stored by initBottomSlideMenu, so this must run
            // after it.
            mLlDot.addView(inflater.inflate(R.layout.main_home_menu_dot, null));
        }

        mLlDot.getChildAt(0).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.main_home_menu_dot_selected);

        // The page listener swaps dot backgrounds and records the page for the grid click offset.
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // 取消圆点选中
                mLlDot.getChildAt(curIndex).findViewById(R.id.v_dot)
                        .setBackgroundResource(R.drawable.main_home_menu_dot_normal);
                // 圆点选中
                mLlDot.getChildAt(position).findViewById(R.id.v_dot)
                        .setBackgroundResource(R.drawable.main_home_menu_dot_selected);
                // Stored after the swap so the next change can clear this dot.
                curIndex = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

}
