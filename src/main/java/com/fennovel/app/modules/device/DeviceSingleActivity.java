/*
 * Shows one tracked device on a map, with a sliding bottom panel of its live details and a paged
 * menu of device actions, and lets the user step to the previous or next device in the list passed
 * in the launching Intent. A countdown on mTimer posts message 1 to mHandler, which sends message
 * 0 to request the device location. Replies come back as EventBusModel events in
 * onEventMainThread: a GetLocation result redraws the marker and leads to a GetCarDetail request,
 * whose result fills the panel through setBottomText. mCurrentDevice, mDeviceLocation and
 * mDeviceDetail are the state shared by the click, event and panel handlers. A street panorama
 * view, a share flow with a selectable validity, and padding rules for the map control buttons are
 * layered on top of this refresh cycle.
 */
package com.fennovel.app.modules.device;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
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
import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.ShareHelper;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.DeviceDetail;
import com.fennovel.app.entitys.DeviceLocation;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.adapter.HomeMenuViewPagerGridAdapter;
import com.fennovel.app.modules.message.AlarmActivity;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.views.AlertDialog;
import com.fennovel.app.views.BatteryView;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.MapControlView;
import com.fennovel.app.views.MarkerView;
import com.fennovel.app.views.SlideBottomPanel;
import com.fennovel.app.views.slide.ViewPagerAdapter;
import com.fennovel.map.Map;
import com.fennovel.map.MyBitmapDescriptor;
import com.fennovel.map.MyCameraUpdate;
import com.fennovel.map.MyCircleOverlay;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.MyMarker;
import com.fennovel.map.MyMarkerOptions;
import com.fennovel.map.MyProjection;
import com.fennovel.map.listener.OnGetAddressCallback;
import com.fennovel.map.listener.OnLocationListener;
import com.fennovel.map.listener.OnMapReadyCallback;
import com.fennovel.map.listener.OnMarkerClickListener;
import com.fennovel.map.listener.OnPanoramaReadyCallback;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

//单个设备页面
@ContentView(R.layout.device_single_page)
public class DeviceSingleActivity extends BaseActivity implements OnMapReadyCallback, View.OnClickListener,
 OnGetAddressCallback, SlideBottomPanel.OnSilideBottomPanelListener, LoadingView.onNetworkRetryListener, OnLocationListener,
 SlideBottomPanel.OnSlideBottomPanelTitleListiner, CompoundButton.OnCheckedChangeListener, OnPanoramaReadyCallback, ShareHelper.ShareConfirmListener,
  ShareHelper.SharePlatformActionListener
{

    /**
     * Image shown by setBottomText only when the battery level is under 100 and powerStatus is
     * "1"; it is hidden again at the start of each detail update.
     */
    @ViewInject(R.id.device_detail_battery_chongdian)
    ImageView device_detail_battery_chongdian;
    // 地图
    public View mMapView;

    // 底部栏 和 中间的View
    @ViewInject(R.id.main_home_slideView)
    SlideBottomPanel mBottomPanel;
    @ViewInject(R.id.panorama_view)
    View mPanoramaView;

    @ViewInject(R.id.panorama_full_screen_switch)
    CheckBox screenSwitch;
    /**
     * True while the panorama full-screen switch is checked; showDeviceInfo then does not reopen
     * the panel title, so the title does not cover the panorama.
     */
    private boolean isPanoramaFullScreen = false;

    // 设备地址 中文
    @ViewInject(R.id.main_home_foot_addr)
    TextView mAddress;
    // 车辆名称
    @ViewInject(R.id.main_home_foot_title)
    TextView mDeviceNameTV;

    // 车辆状态
    @ViewInject(R.id.main_home_foot_drive_status)
    TextView mDviceStatus;

    // 车辆累计里程
    @ViewInject(R.id.main_home_foot_total_mileage)
    TextView mTotalMileage;

    // 停留时间
    @ViewInject(R.id.main_home_foot_stitic_time)
    TextView mStaticTime;

    @ViewInject(R.id.main_home_foot_orbit)
    TextView tvTrace;
    @ViewInject(R.id.main_home_foot_track)
    TextView tvTrack;
    // 车辆功能 collapse下的textView 的功能所有数据
    @ViewInject(R.id.main_home_foot_controller)
    RelativeLayout mFunctions;

    // 设备详情数据
    private DeviceDetail mDeviceDetail = new DeviceDetail();
    /**
     * Last location from a GetLocation reply. It is null until the first reply arrives, and
     * openPanorama refuses to open while it is null.
     */
    private DeviceLocation mDeviceLocation;

    // 选中的车辆MARK数据 会比上面的数据多一些点位信息
    private Device mCurrentDevice;

    // 地图
    private Map mMap;

    /**
     * Circle drawn around an LBS fix. setBottomText removes it before each detail update, so at
     * most one circle is on the map.
     */
    private MyCircleOverlay mCircleOverlay;
    /**
     * Holds only the current device position: refreshMaker clears the list and adds one point per
     * redraw.
     */
    List<MyLatLng> mPoints = new ArrayList<MyLatLng>();

    // 中间View 部分
    @ViewInject(R.id.main_home_foot_see_addr)
    TextView mSearchAddr;

    @ViewInject(R.id.main_home_foot_locate_type)
    TextView mLocateType;
    @ViewInject(R.id.main_home_foot_communicate_time)
    TextView mCommunicateTime;
    @ViewInject(R.id.main_home_foot_arrow_down)
    CheckBox mFootArrowDownUp;

    @ViewInject(R.id.control_view)
    MapControlView mMapControlView;

    @ViewInject(R.id.device_home_foot_loadingview)
    LoadingView mLoadingView;

    /**
     * One Timer for the whole lifetime of the activity. Each resume schedules a fresh TimerTask on
     * it, and onDestroy cancels it; after that cancel, java.util.Timer accepts no new tasks.
     */
    private Timer mTimer = new Timer();
    private TimerTask mTask;

    private LayoutInflater inflater;

    /**
     * Set in onPause and onDestroy. While it is true, onEventMainThread returns at once, so
     * replies that arrive in the background are dropped.
     */
    private boolean isPause = false;
    /**
     * Set when the user closes the panel with the close button and cleared by a marker click.
     * While it is set, showDeviceInfo does not reopen the panel title and falls through to a fresh
     * detail request instead.
     */
    private boolean isHidden = false;

    /**
     * One-shot flag from a marker click that tells showDeviceInfo to skip the loading overlay;
     * showDeviceInfo clears it when it reads it.
     */
    private boolean isMarkerClick = false;

    /**
     * Index of mCurrentDevice in mAllDevices, which drives the enabled state of the previous and
     * next buttons. It is set by handler message 3, by marker clicks and by the arrow buttons.
     */
    private int mShowDevice = 0;

    // 定时刷新倒计时(秒)
    private int mInterval = 15;

    private MarkerView mMarkerView;

    @ViewInject(R.id.main_home_foot_locate_num)
    TextView mGPSNumber;

    @ViewInject(R.id.main_home_foot_locate_time)
    TextView mLocateTime;

    /**
     * Device passed in the Intent at start. After each previous or next step it holds the device
     * shown before the step, which showDeviceInfo compares with mCurrentDevice to detect a switch.
     */
    private Device mDevice;

    /**
     * Device list from the launching Intent; the previous and next buttons walk it in list order.
     */
    private List<Device> mAllDevices = new ArrayList<Device>();

    // 底部面板箭头动画
    @ViewInject(R.id.notice_anim_image)
    ImageView imageNotice;

    // 设备前进 后退
    @ViewInject(R.id.iv_main_home_foot_before_car)
    ImageView mBeforeDevice;

    @ViewInject(R.id.main_home_foot_before_car)
    FrameLayout mFLbefor;

    @ViewInject(R.id.iv_main_home_foot_before_next)
    ImageView mNextDevice;

    @ViewInject(R.id.main_home_foot_before_next)
    FrameLayout mFLnext;

    /**
     * Link built from the GetDeviceinfoDes reply and placed in the text of the system share.
     */
    private String shareUrl;

    private SharedPre mSp;

    /**
     * Saved preference read in onCreate. When it is true, the first located reply tries to open
     * the panorama, and then the flag is cleared for the rest of this screen's life.
     */
    private boolean isFirstShowPanorama;
    @ViewInject(R.id.main_home_foot_device_speed)
    TextView mDeviceSpeed;

    @ViewInject(R.id.main_home_foot_power_state1)
    TextView main_home_foot_power_state1;

    @ViewInject(R.id.main_home_foot_power_state2)
    TextView main_home_foot_power_state2;

    @ViewInject(R.id.main_home_foot_acc_status)
    TextView mAccstatus;

    @ViewInject(R.id.device_detail_battery_layout)
    LinearLayout mBatteryLayout;

    @ViewInject(R.id.device_detail_batteryView)
    BatteryView mBatteryView;

    @ViewInject(R.id.device_detail_batteryView_tv)
    TextView mBatteryText;

    // 0:请求定位 1:重启定时刷新 2:地址获取超时 3:定位当前设备在列表中的位置
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 0:
                    // Requests only when a device is selected and a logged-in user id exists,
                    // because GetLocation is sent with that id.
                    if (null != mCurrentDevice && null != GlobalData.getUser() && null != GlobalData.getUser().id)
                    {
                        getDeviceListInfo();
                    }
                    break;
                case 1:
                    // Message 1 fetches at once and then starts a new countdown task. Both
                    // onResume and the end of each countdown restart the cycle through this
                    // message.
                    sendEmptyMessage(0);
                    initTask();
                    break;
                case 2:
                    // Fires 10 seconds after an address lookup starts unless onGetAddress removes
                    // it first; it replaces the waiting text with the no-address text.
                    mAddress.setText(mLanguageUtil.getString("main_device_null_addr"));
                    break;
                case 3:
                    // Finds mDevice in the list by case-insensitive IMEI. With duplicates the last
                    // match wins, and with no match mShowDevice keeps its previous value. onCreate
                    // posts this message, so it runs only after onCreate returns.
                    for (int index = 0; index < mAllDevices.size(); index++)
                    {
                        if (mDevice.imei.equalsIgnoreCase(mAllDevices.get(index).imei)) mShowDevice = index;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Schedules a TimerTask that ticks every second on the timer thread and posts each tick to the
     * UI thread, so mInterval is changed only there. When the count reaches 0, the task cancels
     * itself, resets the count to 15 and sends message 1, which fetches the location and schedules
     * the next task. The same tick then decrements, so the next cycle starts from 14. Example:
     * from 15, the ticks at 0 to 14 s bring it to 0, and the tick at 15 s triggers the refresh;
     * later refreshes come every 14 s.
     */
    private void initTask()
    {
        mTask = new TimerTask()
        {
            @Override
            public void run()
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (mInterval <= 0)
                        {
                            mTask.cancel();
                            mInterval = 15;
                            mHandler.sendEmptyMessage(1);
                            // While isRefreshing is true, rePaddingMapControlView does nothing;
                            // only opening or closing the panorama clears it.
                            isRefreshing = true;
                        }
                        mInterval--;
                    }
                });
            }
        };
        // A delay of 0 makes the first tick run right away.
        mTimer.schedule(mTask, 0L, 1000L);
    }

    /**
     * Stops the countdown and resets it to 15. The Timer itself stays alive, so onResume can
     * schedule a new task on it; onDestroy cancels it.
     */
    private void stopTimeTask()
    {
        if (null != mTask)
        {
            mInterval = 15;
            mTask.cancel();
        }
    }

    /**
     * Registers for EventBus replies and sets up the share helper, then reads the selected device
     * and the full list from the Intent extras before creating the map and panorama. The map-ready
     * callback starts the first location fetch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        mShareHelper = new ShareHelper(this);
        mShareHelper.init();
        mSp = SharedPre.getInstance(this);
        isFirstShowPanorama = mSp.getSingleShowpanorama();
        // getExtras() is used without a null check, so the launching Intent must carry a
        // Parcelable "device" and a Serializable "arraylist".
        mDevice = getIntent().getExtras().getParcelable("device");
        mAllDevices = (List<Device>) getIntent().getExtras().getSerializable("arraylist");
        mCurrentDevice = mDevice;
        if (null != mCurrentDevice)
        {
            getNavigation().setNavTitle(mDevice.getCarOwnerAndPlateNumber());
        }
        // The message is queued rather than handled inline, so the index lookup runs after the
        // rest of onCreate.
        mHandler.sendEmptyMessage(3);
        mMap = new Map();
        mMapView = mMap.getMap(this, findViewById(R.id.map), savedInstanceState);
        mMap.setOnMapReadyCallback(this);
        mMap.initPanorama(this, mPanoramaView, savedInstanceState);
        mMap.setOnPanoramaReadyCallback(this);
        initView();
    }

    /**
     * Does nothing when MapControlView.isOreo() is true. Opening converts mDeviceLocation with
     * gpsConversion and asks the map whether a panorama exists there; it then either shows the
     * panorama and repads the control column, or hides it with a toast. Closing only hides it.
     * mDeviceLocation must be non-null when show is true.
     */
    private void showPanorama(final boolean show)
    {
        if (MapControlView.isOreo()) return;
        if (show)
        {
            MyLatLng latLng = new MyLatLng(mDeviceLocation.latitudeAsDouble(), mDeviceLocation.longitudeAsDouble());
            // This is the same conversion refreshMaker applies to the marker, so the panorama and
            // the marker use matching coordinates.
            latLng = latLng.gpsConversion(latLng);
            if (mMap.isHavePanorama(latLng))
            {
                mMapControlView.getPanoramaControl().setChecked(true);
                mPanoramaView.setVisibility(View.VISIBLE);
                mMap.showPanoramaView();
                mMap.showPanorama(latLng.longitude, latLng.latitude);
                mIsShowPanoramaing = true;
                // The panorama takes the top part of the screen, so the control buttons are pushed
                // down; this step is skipped while isRefreshing is set.
                rePaddingMapControlView(true);
            } else
            {
                mPanoramaView.setVisibility(View.GONE);
                mMapControlView.getPanoramaControl().setChecked(false);
                mIsShowPanoramaing = false;
                showToast(mLanguageUtil.getString("no_fullview"));
            }
        } else
        {
            mPanoramaView.setVisibility(View.GONE);
            mMapControlView.getPanoramaControl().setChecked(false);
            mIsShowPanoramaing = false;
        }
    }

    /**
     * Wires the listeners for share, the panel, the arrow, the panorama switch and network retry,
     * and installs the panorama and locate callbacks on the map control view.
     */
    private void initView()
    {
        // 分享界面
        mShareHelper.setShareConfirmListener(this);
        mShareHelper.setSharePlatformActionListener(this);
        // 底部滑动面板底部设备数据布局
        mFootArrowDownUp.setOnCheckedChangeListener(this);
        mBottomPanel.setOnSlideBottomPanelTitleListiner(this);
        mSearchAddr.setVisibility(View.GONE);
        mAddress.setVisibility(View.VISIBLE);
        mMarkerView = new MarkerView(this);
        tvTrace.setText(mLanguageUtil.getString("common_trace"));
        tvTrack.setText(mLanguageUtil.getString("common_track"));
        if (!MapControlView.isOreo()) mMapControlView.getPanoramaControl().setVisibility(View.VISIBLE);
        mMapControlView.setPanoramaCallback(new MapControlView.PanoramaCallback()
        {
            @Override
            public void openPanorama()
            {
                // Without a location there is nothing to show, so the toggle is unchecked again.
                if (null == mDeviceLocation)
                {
                    mMapControlView.getPanoramaControl().setChecked(false);
                    return;
                }
                // isRefreshing is cleared so that the padding change made inside showPanorama
                // takes effect.
                isRefreshing = false;
                mIsShowPanoramaing = true;
                // When offline, only a toast is shown and the saved preference is left as it was.
                if (Functions.getNetworkState(DeviceSingleActivity.this) == 0)
                {
                    showToast(mLanguageUtil.getString("protocol_network_none"));
                    return;
                }
                showPanorama(true);
                // Saved so that the next visit to this screen opens the panorama on its first
                // location.
                mSp.setSingleShowpanorama(true);
            }

            @Override
            public void closePanorama()
            {
                isRefreshing = false;
                mIsShowPanoramaing = false;
                showPanorama(false);
                rePaddingMapControlView(false);
                mSp.setSingleShowpanorama(false);
            }
        });
        mMapControlView.setLocationCallback(new MapControlView.LocationCallback()
        {
            @Override
            public void location()
            {
                // Taps alternate between two targets. Even counts center on the user's position;
                // odd counts center on the device, or on the user's position when the device has
                // none. Example: count 0 goes to the user, count 1 to the device, count 2 to the
                // user again.
                if (mLocateClickCount % 2 == 0)
                {
                    mMap.location(GlobalData.getLatLng());
                } else
                {
                    if (null != mCurrentDevice.getMyLatLng()) setMarkerCenter(mCurrentDevice.latLng);
                    else setMarkerCenter(GlobalData.getLatLng());
                }
                mLocateClickCount++;
            }
        });

        mBottomPanel.setOnSilideBottomPanelListener(this);
        // 数据加载错误处理
        mLoadingView.setNetworkRetryListener(this);
        mLoadingView.getChildAt(0).setBackgroundResource(R.color.common_white);
        screenSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void initNavigationBar()
    {
        // Caps the title width at 180 dp converted to pixels (density 3.0 gives 540 px) and keeps
        // the title on one line.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        getNavigation().getNavTitleView().setMaxWidth((int) (dm.density * 180.0F));
        getNavigation().getNavTitleView().setMaxLines(1);
        getNavigation().setHiddenSysLeftButton();
        getNavigation().setShowRightButton(false);
        mNavigation.setShowBackButton(false);
    }

    /**
     * Once the map exists, connects the control view to it, moves the camera to the device or the
     * user's last known position, and turns on the my-location layer. It then sends message 0 for
     * the first device location and installs the marker click handler.
     */
    @Override
    public void onMapReady()
    {
        if (!mMap.isNull())
        {
            mMapControlView.setMap(mMap);
            mMap.hideZoomControls();
        }
        mMap.setOnLocationListener(this); // 进行地图定位
        if (null != mCurrentDevice.getMyLatLng()) mMap.location(mCurrentDevice.getMyLatLng());
        else mMap.location(GlobalData.getLatLng());
        mMap.setIsShowPhone(true);
        mMap.locationString = (mLanguageUtil.getString("map_mark_my_location"));
        mMap.myLocation();
        mHandler.sendEmptyMessage(0);
        mMap.setOnMarkerClickListener(new OnMarkerClickListener()
        {
            @Override
            public boolean onMarkerClick(final MyMarker marker)
            {
                // Markers made by refreshMaker carry the device IMEI under "marker"; a tag of "1"
                // is ignored.
                String imei = marker.getExtraInfo().getString("marker");
                if (null != imei && !imei.equals("1"))
                    if (null != mCurrentDevice && null != imei && imei.equalsIgnoreCase(mCurrentDevice.imei) && !mBottomPanel.isPanelTitleShowing())
                    {
                        for (int i = 0; i < mAllDevices.size(); i++)
                        {
                            Device device = mAllDevices.get(i);
                            if (null != imei && device.imei.equals(imei))
                            {
                                // Aligns mShowDevice with the clicked device so that the arrow
                                // buttons match it.
                                mShowDevice = i;
                                isHidden = false;
                                isMarkerClick = true;
                                controlChangeButton();
                                showDeviceInfo(mCurrentDevice);
                            }
                        }
                    }
                return false;
            }
        });

    }

    /**
     * 改变按钮状态
     */
    private void controlChangeButton()
    {
        // Example: with three devices, index 0 disables previous, index 2 disables next, and index
        // 1 enables both. With one device, both buttons are disabled.
        if (0 == mShowDevice)
        {
            mFLbefor.setEnabled(false);
            mBeforeDevice.setImageResource(R.drawable.common_last_gray);
        } else
        {
            mFLbefor.setEnabled(true);
            mBeforeDevice.setImageResource(R.drawable.common_last);
        }
        if (mShowDevice == mAllDevices.size() - 1)
        {
            mFLnext.setEnabled(false);
            mNextDevice.setImageResource(R.drawable.common_next_gray);
        } else
        {
            mFLnext.setEnabled(true);
            mNextDevice.setImageResource(R.drawable.common_next);
        }
    }

    /**
     * Recenters the map on the device and updates its name. If a location with coordinates is
     * known and the user has not closed the panel, it just shows the panel title; otherwise it
     * clears stale fields on a device switch and requests GetCarDetail. On the title path, the
     * GetLocation branch of onEventMainThread makes the detail request instead.
     */
    private void showDeviceInfo(final Device device)
    {
        if (isMarkerClick)
        {
            isMarkerClick = false;
        } else
        {
            // The loading overlay stays up and mFunctions stays disabled until setBottomText hides
            // the overlay and re-enables it.
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.showLoadingView();
            mFunctions.setEnabled(false);
        }
        controlChangeButton();//控制前进和后退按钮状态
        if (mBottomPanel.isPanelShowing())
        {
            mBottomPanel.hidePanel();
        }

        //将设备移动到屏幕中间
        setMarkerCenter(mCurrentDevice.latLng);           
        mDeviceNameTV.setText(TextUtils.isEmpty(device.deviceName) ? device.imei : device.deviceName);
        mDviceStatus.setVisibility(View.GONE);
        mStaticTime.setVisibility(View.GONE);
        if (!isHidden && null != mDeviceLocation && mDeviceLocation.lat != null && mDeviceLocation.lat.length() != 0
         && mDeviceLocation.lng.length() != 0)
        {
            // 显示底部设备信息布局
            if (!isPanoramaFullScreen)
            {
                mBottomPanel.showPanelTitle();
            }
            return;
        } else
        {
            // After an arrow step, mDevice holds the device shown before, so a differing IMEI
            // means the fields still show the old device. These fields and the menu paging are
            // reset.
            if (!mCurrentDevice.imei.equalsIgnoreCase(mDevice.imei))
            {
                mStaticTime.setText("");
                mAccstatus.setText("");
                mDeviceSpeed.setText(""); 
                mStaticTime.setText("");
                mGPSNumber.setText("");
                mLocateTime.setText("");
                mCommunicateTime.setText("");
                curIndex = 0;
                pageCount = 0;
            }
        }
        if (Functions.getNetworkState(this) == 0)
        {
            mLoadingView.showNetworkError();
            return;
        }
        // The result is handled by the GetCarDetail branch of onEventMainThread.
        mSProxy.Method("GetCarDetail", device.imei);
    }

    /**
     * 刷新设备状态
     * @param activationFlag
     * @param expireFlag
     * @param status
     * @param speedType
     */
    private void refreshDeviceStatus(String activationFlag, String expireFlag, String status, String speedType)
    {
        // Chooses the status text and colors from string flags. activationFlag "0" means
        // unactivated. Otherwise expireFlag "0" hides the panel title and leaves the text empty,
        // and any other value lets status "0" to "3" pick offline, static, running or dormant. A
        // speedType other than "0" together with a status other than "0" replaces the text with
        // the online label and hides the idle time. Example: status "1" with speedType "0" gives
        // static in red with idle time; status "2" with speedType "1" gives online.
        String s = "";
        if (activationFlag.equals("0"))
        {
            s = mLanguageUtil.getString("main_device_status_unactivated");
            mDviceStatus.setTextColor(getResources().getColorStateList(R.color.common_color_919191));
            mStaticTime.setVisibility(View.GONE);
        } else
        {
            // For an expired device the panel title is hidden and s stays empty, so the status
            // line shows nothing.
            if (expireFlag.equals("0")) mBottomPanel.hidePanelTitle();
            else
            {
                mStaticTime.setVisibility(View.VISIBLE);
                switch (status)
                {
                    case "0"://离线
                        mDviceStatus.setTextColor(getResources().getColorStateList(R.color.common_color_919191));
                        mStaticTime.setVisibility(View.VISIBLE);
                        mStaticTime.setTextColor(getResources().getColorStateList(R.color.common_color_919191));
                        s = mLanguageUtil.getString("main_device_status_offline");
                        break;
                    case "1":
                        mDviceStatus.setTextColor(getResources().getColorStateList(R.color.common_color_ff4151));
                        mStaticTime.setVisibility(View.VISIBLE);
                        mStaticTime.setTextColor(getResources().getColorStateList(R.color.common_color_ff4151));
                        s = mLanguageUtil.getString("main_device_status_static");
                        break;
                    case "2":
                        mDviceStatus.setTextColor(getResources().getColorStateList(R.color.common_item_state_going));
                        mStaticTime.setVisibility(View.GONE);
                        s = mLanguageUtil.getString("main_device_status_running");
                        break;
                    case "3":
                        mDviceStatus.setTextColor(getResources().getColorStateList(R.color.common_color_919191));
                        mStaticTime.setVisibility(View.VISIBLE);
                        mStaticTime.setTextColor(getResources().getColorStateList(R.color.common_color_919191));
                        s = getString(R.string.dormant);
                        break;
                }
                if (!speedType.equalsIgnoreCase("0"))
                {
                    if (!status.equalsIgnoreCase("0"))
                    {
                        s = mLanguageUtil.getString("common_online");
                        mStaticTime.setVisibility(View.GONE);
                    }
                }
            }
        }
        setTextOrEmpty(mDviceStatus, s);
        mDviceStatus.setVisibility(View.VISIBLE);
    }

    /**
     * 地图移动到当前设备
     * @param latLng
     */
    private void setMarkerCenter(MyLatLng latLng)
    {
        // When projection.mProjection is null, the camera moves to the point at zoom 17. Otherwise
        // the point is shifted down on screen by half the panel content height and converted back,
        // so the camera centers below the device and the marker sits higher, clear of the panel.
        // Example: a content height of 400 px puts the camera target 200 px below the marker, so
        // the marker appears 200 px above screen center.
        MyProjection projection = mMap.getProjection();
        if (null != latLng && null == projection.mProjection)
            mMap.animateCamera(new MyCameraUpdate().newLatLng(latLng), 17);//投影为空时,以17级缩放移动到该点
        if (null != projection.mProjection && null != latLng)
        {
            Point point = projection.toScreenLocation(latLng);
            View view = mBottomPanel.findViewById(R.id.main_home_foot_show_content);

            int height = view.getHeight();
            // A height of 0 means the view has no size yet; measuring it with UNSPECIFIED gives
            // its natural height instead.
            if (0 == height)
            {
                view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                height = view.getMeasuredHeight();
            }
            point.y = point.y + height / 2;
            latLng = projection.fromScreenLocation(point);
            mMap.animateCamera(new MyCameraUpdate().newLatLng(latLng));
        }
    }

    /**
     * Menu labels by index, paired with C.MenuIcon by position in initDatas. dealWithOnItemClick
     * compares the clicked label against these same strings, so the order and text here decide
     * which screen each entry opens.
     */
    private final String[] mMenuName = new String[]{
     mLanguageUtil.getString("common_commond"),
     mLanguageUtil.getString("common_alarm"),
     mLanguageUtil.getString("common_fence"),
     mLanguageUtil.getString("common_navagation"),
     mLanguageUtil.getString("common_info"),
     mLanguageUtil.getString("common_redio"),
     mLanguageUtil.getString("common_controller"),
     mLanguageUtil.getString("common_share"),
     mLanguageUtil.getString("common_vehicle_condition"),
     mLanguageUtil.getString("home_menu_remote_control"),
    };

    private List<HashMap<String, Object>> mDatas;
    private String isRemoteControlflag = "";

    /**
     * Builds menu entries from C.MenuIcon and mMenuName at the same index, skipping the indices
     * passed in, and index 0 as well when hasOrderFlag is false. The result is stored in mDatas as
     * well as returned, because click positions index into mDatas. Example: the call in
     * setBottomText drops indices 2, 5, 6, 8 and 9. With ten icons this leaves command (only with
     * hasOrderFlag), alarm, navigation, info and share.
     */
    private List<HashMap<String, Object>> initDatas(int skip1, int skip2, int skip3, int skip4, int skip5, int skip6)
    {
        mDatas = new ArrayList<HashMap<String, Object>>();
        for (int index = 0; index < C.MenuIcon.length; index++)
        {
            if (index == skip1) continue;
            if (index == skip2) continue;
            if (index == skip3) continue;

            if (index == skip4) continue;
            if (index == skip5) continue;

            if (!hasOrderFlag && index == 0) continue;

            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("icon", C.MenuIcon[index]);
            map.put("text", mMenuName[index]);
            mDatas.add(map);
        }
        return mDatas;
    }

    /**
     * Applies one GetCarDetail result. It stores the result and rebuilds the menu, redraws the LBS
     * circle, and fills the name, address, mileage, status, locate type, ACC, speed, idle time,
     * GPS count, times and battery. It then hides the loading overlay and re-enables mFunctions.
     * status, posType and idelTiem are dereferenced directly, and acc is too when accFlag is "0",
     * so the reply must carry them.
     */
    private void setBottomText(DeviceDetail detail)
    {
        this.mDeviceDetail = detail;
        LogUtil.d("=======不显示远程监控");
        initDatas(6, 5, 2, 8, 9, 4);
        initBottomSlideMenu(mDatas);
        if (null != mCircleOverlay) mCircleOverlay.remove();
        // An LBS fix is shown with a circle, but only for a device whose status is not offline
        // ("0").
        if (!mDeviceDetail.status.equals("0"))
        {
            if (mDeviceDetail.posType.equalsIgnoreCase("LBS"))
            {
                mCircleOverlay = mMap.drawCircle(mCurrentDevice.latLng);
            }
        }
        mDeviceNameTV.setText(TextUtils.isEmpty(mDeviceDetail.deviceName) ? mDeviceDetail.imei : mDeviceDetail.deviceName);
        mAddress.setText(mDeviceDetail.equAddr);
        mTotalMileage.setText(mDeviceDetail.getTotalMileage());
        refreshDeviceStatus(mDeviceDetail.activationFlag, mDeviceDetail.expireFlag, mDeviceDetail.status, mDeviceDetail.speedType);
        mLocateType.setVisibility(View.VISIBLE);
        if (mDeviceDetail.posType.equalsIgnoreCase("GPS"))
        {
            mGPSNumber.setVisibility(View.VISIBLE);
            setTextOrEmpty(mLocateType, mLanguageUtil.getString("main_device_list_locate_gps") + ":");

        } else if (mDeviceDetail.posType.equalsIgnoreCase("WIFI"))
        {
            mGPSNumber.setVisibility(View.GONE);
            setTextOrEmpty(mLocateType, mLanguageUtil.getString("main_device_list_locate_wifi"));
        } else if (mDeviceDetail.posType.equalsIgnoreCase("LBS"))
        {
            mGPSNumber.setVisibility(View.GONE);
            setTextOrEmpty(mLocateType, mLanguageUtil.getString("main_device_list_locate_lbs"));
        } else if (mDeviceDetail.posType.equalsIgnoreCase("BEACON"))
        {
            mGPSNumber.setVisibility(View.GONE);
            setTextOrEmpty(mLocateType, mLanguageUtil.getString("main_device_list_locate_bluetooth"));
        } else
        {
            mLocateType.setVisibility(View.GONE);
            mGPSNumber.setVisibility(View.GONE);
        }
        // The ACC line is shown only when accFlag is "0". An acc value other than "0" or "1"
        // leaves the previous text in place.
        if (null != mDeviceDetail.accFlag && mDeviceDetail.accFlag.equalsIgnoreCase("0"))
        {
            mAccstatus.setVisibility(View.VISIBLE);
            if (mDeviceDetail.acc.equalsIgnoreCase("0"))
            {
                setTextOrEmpty(mAccstatus, mLanguageUtil.getString("main_device_detail_acc_off"));
            } else if (mDeviceDetail.acc.equalsIgnoreCase("1"))
            {
                setTextOrEmpty(mAccstatus, mLanguageUtil.getString("main_device_detail_acc_on"));
            }
        } else
        {
            mAccstatus.setVisibility(View.GONE);
        }
        setTextOrEmpty(mDeviceSpeed, mDeviceDetail.getSpeed());
        if (mDeviceDetail.idelTiem.isEmpty()) setTextOrEmpty(mStaticTime, "");
        else setTextOrEmpty(mStaticTime, Functions.getIdelTiem(mDeviceDetail.idelTiem));
        // A null count shows "0", and so does a negative count, e.g. "-1".
        if (null == mDeviceDetail.gpsNum) setTextOrEmpty(mGPSNumber, "0");
        else setTextOrEmpty(mGPSNumber, Integer.valueOf(mDeviceDetail.gpsNum) < 0 ? "0" : mDeviceDetail.gpsNum);
        setTextOrEmpty(mLocateTime, mDeviceDetail.gpsTime);
        setTextOrEmpty(mCommunicateTime, mDeviceDetail.hbTime);
        // The charging and power views are reset first, so the branches below only turn on what
        // applies.
        device_detail_battery_chongdian.setVisibility(View.GONE);
        main_home_foot_power_state1.setVisibility(View.GONE);
        main_home_foot_power_state2.setVisibility(View.GONE);
        main_home_foot_power_state1.setText("");
        main_home_foot_power_state2.setText("");
        // Without a battery level, the battery layout is hidden and only a connected power status
        // ("1") is shown.
        if (mDeviceDetail.electQuantity == null || "".equals(mDeviceDetail.electQuantity))
        {
            mBatteryLayout.setVisibility(View.GONE);
            if (mDeviceDetail.powerStatus == null || "".equals(mDeviceDetail.powerStatus))
            {
            } else if ("1".equals(mDeviceDetail.powerStatus))
            {
                main_home_foot_power_state1.setVisibility(View.VISIBLE);
                main_home_foot_power_state2.setVisibility(View.VISIBLE);
                main_home_foot_power_state1.setText(mLanguageUtil.getString("main_device_power_state") + ":");
                main_home_foot_power_state2.setText(mLanguageUtil.getString("main_device_power_state_connected"));
            } else if ("0".equals(mDeviceDetail.powerStatus))
            {
            }
        } else
        {
            mBatteryLayout.setVisibility(View.VISIBLE);
            int currentPower = Integer.parseInt(mDeviceDetail.electQuantity);
            // Example: "85" gives setPower(0.85f) and the text "85%". The charging icon appears
            // only below 100 with powerStatus "1".
            mBatteryView.setPower(currentPower / 100F);

            if (currentPower < 100)
            {
                if (mDeviceDetail.powerStatus == null || "".equals(mDeviceDetail.powerStatus))
                {
                } else if ("1".equals(mDeviceDetail.powerStatus))
                {
                    device_detail_battery_chongdian.setVisibility(View.VISIBLE);
                    main_home_foot_power_state1.setVisibility(View.VISIBLE);
                    main_home_foot_power_state2.setVisibility(View.VISIBLE);
                    main_home_foot_power_state1.setText(mLanguageUtil.getString("main_device_power_state") + ":");
                    main_home_foot_power_state2.setText(mLanguageUtil.getString("main_device_power_state_connected"));
                } else if ("0".equals(mDeviceDetail.powerStatus))
                {
                }
            } else
            {
                if ("1".equals(mDeviceDetail.powerStatus))
                {
                    main_home_foot_power_state1.setVisibility(View.VISIBLE);
                    main_home_foot_power_state2.setVisibility(View.VISIBLE);
                    main_home_foot_power_state1.setText(mLanguageUtil.getString("main_device_power_state") + ":");
                    main_home_foot_power_state2.setText(mLanguageUtil.getString("main_device_power_state_connected"));
                } else if ("0".equals(mDeviceDetail.powerStatus))
                {
                }

            }
            mBatteryText.setText(currentPower + "%");
        }
        mLoadingView.setVisibility(View.GONE);
        mFunctions.setEnabled(true);
    }

    /**
     * Shows an empty string when s is null.
     */
    public void setTextOrEmpty(TextView view, String s)
    {
        view.setText(null == s ? "" : s);
    }

    /**
     * Message 1 fetches at once and starts a new countdown, undoing the stopTimeTask call in
     * onPause.
     */
    @Override
    public void onResume()
    {
        mMap.onResume();
        mHandler.sendEmptyMessage(1);
        isPause = false;
        super.onResume();
    }

    /**
     * Stops the countdown, and isPause makes onEventMainThread ignore replies until the next
     * resume.
     */
    @Override
    public void onPause()
    {
        mMap.onPause();
        stopTimeTask();
        isPause = true;
        super.onPause();
    }

    /**
     * EventBus calls this on the main thread for each posted EventBusModel. Each request name has
     * a success flag and a failure flag from C.message. The branches are separate ifs, so each
     * event is tested against all of them; the whole method is skipped while the activity is
     * paused.
     */
    public void onEventMainThread(final EventBusModel event)
    {
        if (isPause) return;
        if (event.flag.equals(C.message.getSuccessFlag("setAbnormalMovementAlarm_")))
        {
            closeProgressDialog();
            showToast(event.getMsg());
        } else if (event.flag.equals(C.message.getFailureFlag("setAbnormalMovementAlarm_")))
        {
            closeProgressDialog();
            showToast(event.getMsg());
        }

        if (event.flag.equals(C.message.getSuccessFlag("GetLocation")))
        {
            PackageModel data = event.getData();
            if (event.getCode() == 0)
            {
                // An empty record clears the map and hides the panel title.
                if (data.isNullRecord)
                {
                    showToast(mLanguageUtil.getString("common_not_result"));
                    mMap.clear();
                    mBottomPanel.hidePanelTitle();

                } else
                {

                    mDeviceLocation = (DeviceLocation) data.getData();
                    if (mMapControlView.getPanoramaControl().getVisibility() != View.VISIBLE)
                        mMapControlView.getPanoramaControl().setEnabled(true);
                    // With the saved preference, the first located reply tries to open the
                    // panorama; otherwise an open panorama follows the new position.
                    if (isFirstShowPanorama)
                    {
                        showPanorama(true);
                        isFirstShowPanorama = false;
                    } else if (mIsShowPanoramaing)
                    {
                        MyLatLng latLng = new MyLatLng(mDeviceLocation.latitudeAsDouble(), mDeviceLocation.longitudeAsDouble());
                        latLng = latLng.gpsConversion(latLng);
                        mMap.showPanorama(latLng.longitude, latLng.latitude);
                    }
                    // Order matters: refreshMaker writes the converted latLng into mCurrentDevice
                    // before showDeviceInfo recenters on it.
                    refreshMaker();
                    showDeviceInfo(mCurrentDevice);
                    // When showDeviceInfo took its title path it sent no request, so the detail
                    // refresh is sent here.
                    if (mBottomPanel.isPanelTitleShowing())
                    {
                        mSProxy.Method("GetCarDetail", mCurrentDevice.imei);
                    }
                }

            } else
            {
                showToast(RetCode.getCodeMsg(this, event.getCode()));
                mMap.clear();
                mBottomPanel.hidePanelTitle();

            }
        } else if (event.flag.equals(C.message.getFailureFlag("GetLocation")))
        {
            showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
        }
        if (event.flag.equals(C.message.getSuccessFlag("GetCarDetail")))
        {
            PackageModel data = event.getData();
            if (event.getCode() == 0)
            {
                if (!data.isNullRecord)
                {
                    setBottomText((DeviceDetail) data.getData());
                } else
                {
                    mLoadingView.showNoResultData(mLanguageUtil.getString("common_not_result"));
                }
            } else
            {
                mLoadingView.showNoResultData(mLanguageUtil.getString("common_not_result"));
            }
        } else if (event.flag.equals(C.message.getFailureFlag("GetCarDetail")))
        {
            showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
            mLoadingView.showNetworkError(mLanguageUtil.getString("protocol_data_load_fail"));
        }
        if (event.flag.equals(C.message.getSuccessFlag("GetDeviceinfoDes")))
        {
            PackageModel data = event.getData();
            if (event.getCode() == 0)
            {
                des = (String) data.getData();
                // An empty ciphertext ends the handler without building a link.
                if (null == des || des.isEmpty()) return;
                // A slash is added only when the host lacks a trailing one, so the link reads
                // host, then track/share?ciphertext=, then the returned text.
                shareUrl = Constant.SHARE_API_HOST + (Constant.SHARE_API_HOST.endsWith("/") ? "" : "/") + "track/share?ciphertext=" + des;
                mShareHelper.controlShareStyle(shareUrl);
            } else
            {
                showToast(RetCode.getCodeMsg(this, data.code));
            }
        } else if (event.flag.equals(C.message.getFailureFlag("GetDeviceinfoDes")))
        {
            showToast(RetCode.getCodeMsg(this, event.getCode()));
        }
    }

    /**
     * Cancels the timer, releases the map and the share SDK, and unregisters from EventBus, so no
     * further events reach this instance.
     */
    @Override
    public void onDestroy()
    {
        isPause = true;
        mTimer.cancel();
        mMap.onDestroy();
        mShareHelper.stopSDK();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Sends GetLocation for the current device with the user id and two empty arguments; the reply
     * lands in the GetLocation branch of onEventMainThread. When offline it only shows a toast,
     * and the countdown calls it again on its next cycle.
     */
    public void getDeviceListInfo()
    {
        if (Functions.getNetworkState(this) == 0)
        {
            showToast(mLanguageUtil.getString("protocol_network_none"));
            return;
        }
        mSProxy.Method("GetLocation", GlobalData.getUser().id, mCurrentDevice.imei, "", "");
    }

    /**
     * 刷新地图数据
     */
    private void refreshMaker()
    {
        // Redraws the map with one marker for the current device. It converts the GPS fix with
        // gpsConversion and copies the position, icon and status into mCurrentDevice. It then
        // styles the marker by status ("0" offline, "1" static, anything else online), sets the
        // remote icon and heading, and tags the marker with the IMEI that the marker click handler
        // reads. Without coordinates it shows a toast and hides the panel title.
        mMap.clear();
        mPoints.clear();
        if (null == mDeviceLocation || null == mDeviceLocation.lat || mDeviceLocation.lat.length() == 0
         || mDeviceLocation.lng.length() == 0)
        {
            showToast(mLanguageUtil.getString("main_device_no_addr"));
            mBottomPanel.hidePanelTitle();
            return;
        } else
        {
            MyLatLng latLng = new MyLatLng(mDeviceLocation.latitudeAsDouble(), mDeviceLocation.longitudeAsDouble());
            latLng = latLng.gpsConversion(latLng);
            mCurrentDevice.latLng = latLng;
            mCurrentDevice.icon = mDeviceLocation.icon;
            mCurrentDevice.status = mDeviceLocation.status;
            mPoints.add(mCurrentDevice.latLng);
        }

        String title = mCurrentDevice.getCarOwnerAndPlateNumber();
        MarkerView markerViewItem = new MarkerView(this);
        String type = "";
        if (mCurrentDevice.status.equalsIgnoreCase("0"))
        {
            markerViewItem.setIcon(MarkerView.mOffineDevice);
            markerViewItem.setMarkerContent(title, R.drawable.device_home_mark_bg_offline, R.color.common_color_919191);
            type = "offline";
        } else if (mCurrentDevice.status.equalsIgnoreCase("1"))
        {
            markerViewItem.setIcon(MarkerView.mStaticDevice);
            markerViewItem.setMarkerContent(title, R.drawable.device_home_mark_bg_static, R.color.common_color_ff4151);
            type = "static";
        } else
        {
            markerViewItem.setIcon(MarkerView.mOnlineDevice);
            markerViewItem.setMarkerContent(title, R.drawable.device_home_mark_bg_online, R.color.common_color_56c332);
            type = "online";
        }
        // Replaces the local status icon set above with the remote icon named by getPngName.
        markerViewItem.setIcon(getPngName(mCurrentDevice, type));
        markerViewItem.setDegree(mDeviceLocation.getDirection());
        MyBitmapDescriptor bitmap = new MyBitmapDescriptor(markerViewItem);
        MyMarkerOptions options = new MyMarkerOptions().position(mCurrentDevice.latLng).icon(bitmap);
        MyMarker marker = mMap.addMarker(options);
        if (null != marker)
        {
            Bundle bundle = new Bundle();
            bundle.putString("marker", mCurrentDevice.imei);
            marker.setExtraInfo(bundle);
            mCurrentDevice.marker = marker;
        }
    }

    /**
     * 获取PNG的名字
     * @param device
     * @param type
     * @return
     */
    private String getPngName(Device device, String type)
    {
        // Example: icon "car", type "online" and a screen width of 1080 give ICON_HOST followed by
        // "new_car_online_3.png". An empty icon uses "other", and widths of 720 or less use
        // "_2.png".
        StringBuffer sb = new StringBuffer(Constant.ICON_HOST);
        sb.append("new_");
        sb.append(device.icon.isEmpty() ? "other" : device.icon);
        sb.append("_");
        sb.append(type);
        if (GlobalData.mScreenWidth > 720) sb.append("_3.png");
        else sb.append("_2.png");
        return sb.toString();
    }

    /**
     * The parity of this count chooses the user or the device on each locate tap.
     */
    private int mLocateClickCount = 0; //记录当前按下位置按钮的次数

    /**
     * Read once when the activity is constructed; when false, the command entry at index 0 is left
     * out of the menu.
     */
    private boolean hasOrderFlag = MainApplication.getInstance().getOrderFlag();

    /**
     * xUtils routes clicks on these view ids to onClick.
     */
    @OnClick({
     R.id.main_home_foot_close,
     R.id.main_home_foot_before_car,
     R.id.main_home_foot_before_next,
     R.id.main_home_foot_orbit,
     R.id.main_home_foot_see_addr,
     R.id.main_home_foot_arrow_down,
     2131296974,
     R.id.main_home_foot_track
    })
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.main_home_foot_orbit:
                Bundle bundle = new Bundle();
                bundle.putString("imei", mCurrentDevice.imei);
                bundle.putString("devicename", mCurrentDevice.getCarOwnerAndPlateNumber());
                bundle.putString("icon", mCurrentDevice.icon);
                bundle.putString("tripflag", mCurrentDevice.tripFlag);
                bundle.putString("isobd", mCurrentDevice.isOBDflag);
                startActivity(DevicePointActivity.class, bundle);
                break;
            case R.id.main_home_foot_track:
                bundle = new Bundle();
                bundle.putString("imei", mCurrentDevice.imei);
                bundle.putString("devicename", mCurrentDevice.getCarOwnerAndPlateNumber());
                bundle.putString("speedType", mCurrentDevice.speedType);
                bundle.putString("ActivationFlag", mCurrentDevice.activationFlag);
                bundle.putString("ExpireFlag", mCurrentDevice.expireFlag);
                // Copies of the list are passed so that this screen keeps its own entries.
                bundle.putSerializable("arraylist", getDeviceList());
                if (null != GlobalData.getUser() && null != GlobalData.getUser().id) bundle.putSerializable("userid", GlobalData.getUser().id);
                startActivity(DeviceTrackActivity.class, bundle);
                break;
            case R.id.main_home_foot_close:
                mBottomPanel.hidePanelTitle();
                // Remembered so that later location refreshes do not reopen the title.
                isHidden = true;
                break;
            case R.id.main_home_foot_before_car:
                // The battery layout stays invisible until the next detail reply sets it again.
                if (mBatteryLayout.getVisibility() == View.VISIBLE) mBatteryLayout.setVisibility(View.INVISIBLE);
                // Steps back only while the index stays inside the list. mDevice takes the old
                // device so that showDeviceInfo sees the switch, and message 0 fetches the new
                // device's location, whose reply redraws the marker and refreshes the panel.
                if (mShowDevice - 1 >= 0 && mShowDevice - 1 < mAllDevices.size())
                {
                    mShowDevice--;
                    mDevice = mCurrentDevice;
                    mCurrentDevice = mAllDevices.get(mShowDevice);
                    getNavigation().setNavTitle(mCurrentDevice.getCarOwnerAndPlateNumber());
                    mHandler.sendEmptyMessage(0);
                }
                controlChangeButton();
                break;
            case R.id.main_home_foot_before_next:
                if (mBatteryLayout.getVisibility() == View.VISIBLE) mBatteryLayout.setVisibility(View.INVISIBLE);
                // Same as above going forward. Example: at index 2 of three devices, index 3 is
                // out of range, so nothing changes and only the button states are refreshed.
                if (mShowDevice + 1 >= 0 && mShowDevice + 1 < mAllDevices.size())
                {
                    mShowDevice++;
                    mDevice = mCurrentDevice;
                    mCurrentDevice = mAllDevices.get(mShowDevice);
                    getNavigation().setNavTitle(mCurrentDevice.getCarOwnerAndPlateNumber());
                    mHandler.sendEmptyMessage(0);
                }
                controlChangeButton();
                break;
            case R.id.main_home_foot_see_addr:
                mSearchAddr.setVisibility(View.INVISIBLE);
                // Without coordinates no reverse lookup is started.
                if (mCurrentDevice.lat == null || mCurrentDevice.lat.isEmpty() || mCurrentDevice.lng.isEmpty())
                {
                    mAddress.setVisibility(View.VISIBLE);
                    mAddress.setText(mLanguageUtil.getString("main_device_no_addr"));
                    return;
                }
                mAddress.setVisibility(View.VISIBLE);
                // A cached address is shown directly. Otherwise a reverse lookup starts with a
                // 10-second timeout (message 2), which onGetAddress cancels when an address
                // arrives.
                if (mCurrentDevice.locDesc.isEmpty())
                {
                    mAddress.setText(mLanguageUtil.getString("main_device_addr_get_ing"));
                    mHandler.sendEmptyMessageDelayed(2, 10 * 1000);// 请求超时
                    if (null != mCurrentDevice && null != mCurrentDevice.latLng) mMap.getAddress(this, mCurrentDevice.latLng, this);
                } else
                {
                    mAddress.setText(mCurrentDevice.locDesc);
                }
                break;
            case R.id.main_home_foot_arrow_down:
                if (mBottomPanel.isPanelShowing())
                {
                    mBottomPanel.hidePanel();
                } else
                {
                    mBottomPanel.displayPanel();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Builds the device list handed to the track and control screens from copies of the entries of
     * mAllDevices, so this screen's own list keeps latLng and marker. An empty list yields an empty
     * ArrayList.
     */
    private Serializable getDeviceList()
    {
        List<Device> devices = new ArrayList<>();
        if (mAllDevices.size() > 0) for (Device device : mAllDevices)
        {
            // The copy goes through the parcel, which leaves latLng and marker out before the
            // objects are put into a Bundle as Serializable extras. The map marker in particular
            // belongs to this screen's map.
            Parcel parcel = Parcel.obtain();
            device.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            devices.add(Device.CREATOR.createFromParcel(parcel));
            parcel.recycle();
        }
        return (Serializable) devices;
    }

    @Override
    public void onGetAddress(String addres)
    {
        // Empty results are ignored, which leaves the timeout to show the no-address text.
        if (!addres.isEmpty())
        {
            mHandler.removeMessages(2);
            mSearchAddr.setVisibility(View.GONE);
            mAddress.setText(addres);
        }
    }

    @Override
    public void onSilideBottomPanel(boolean isPanelOpen)
    {
        // Keeps the arrow checkbox in step with the panel; its change listener swaps the arrow
        // animation.
        mFootArrowDownUp.setChecked(isPanelOpen);
    }

    @Override
    public void onNetworkRetryEvent()
    {
        // The retry button on the loading view repeats the detail request for the current device.
        mSProxy.Method("GetCarDetail", mCurrentDevice.imei);
    }

    @Override
    public void onLocationResult(MyLatLng latLng, String address)
    {
        // Stored globally; onMapReady and the locate callback fall back to this position.
        GlobalData.setLatLng(latLng);
        GlobalData.getLatLng().address = address;
    }

    @Override
    public void onSlidBottomPanelTitleShow(int height)
    {
        // Starts the up-arrow animation. Then, unless a panorama is showing, it sets the control
        // column's bottom padding so the buttons stay above the panel title. Example: with a 1000
        // px control, 700 px of buttons and a 400 px title, 1000 − 400 < 700, so the bottom
        // padding is 300 (all the free space). With a 200 px title it is 220.
        imageNotice.setImageResource(R.drawable.slide_bottom_panel_up_animalist);
        AnimationDrawable animationDrawable = (AnimationDrawable) imageNotice.getDrawable();
        animationDrawable.start();

        int controlHeight = mMapControlView.getMeasuredHeight();
        int childItemHeight = mMapControlView.getChildViewTotalHeight();
        int padHeight = controlHeight - childItemHeight;

        // While the panorama is visible, rePaddingMapControlView handles the padding instead.
        if (mPanoramaView.getVisibility() == View.VISIBLE) return;
        if (controlHeight - height < childItemHeight)
        {
            mMapControlView.setPadding(MapControlView.DEFAULTPADDING, 6, MapControlView.DEFAULTPADDING
             , padHeight);
        } else
        {
            mMapControlView.setPadding(MapControlView.DEFAULTPADDING, 6, MapControlView.DEFAULTPADDING
             , height + 20);
        }
    }

    @Override
    public void onSlidBottomPanelTitleHide()
    {
        // With a panorama visible, the buttons start below the top third; for example, a 900 px
        // control gets a top padding of 306.
        if (mPanoramaView.getVisibility() == View.VISIBLE)
        {
            int height = mMapControlView.getMeasuredHeight() / 3;
            mMapControlView.setPadding(MapControlView.DEFAULTPADDING, height + 6, MapControlView.DEFAULTPADDING,
             MapControlView.DEFAULTPADDINGBOTTOM);
            return;
        }
        mMapControlView.setPadding(MapControlView.DEFAULTPADDING, 6, MapControlView.DEFAULTPADDING
         , MapControlView.DEFAULTPADDINGBOTTOM);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        switch (buttonView.getId())
        {
            case R.id.main_home_foot_arrow_down:
                if (isChecked)
                {
                    imageNotice.clearAnimation();
                    imageNotice.setImageResource(R.drawable.slide_bottom_panel_down_animalist);
                    AnimationDrawable animationDrawable = (AnimationDrawable) imageNotice.getDrawable();
                    animationDrawable.start();
                } else
                {
                    imageNotice.clearAnimation();
                    imageNotice.setImageResource(R.drawable.slide_bottom_panel_up_animalist);
                    AnimationDrawable animationDrawable = (AnimationDrawable) imageNotice.getDrawable();
                    animationDrawable.start();
                }
                break;
            case R.id.panorama_full_screen_switch:
                isPanoramaFullScreen = isChecked;
                if (isChecked)
                {
                    // Full screen: the panorama fills its parent, and the panel title and map
                    // controls are hidden.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    mPanoramaView.setLayoutParams(layoutParams);
                    mBottomPanel.hidePanelTitle();
                    mMapControlView.setVisibility(View.GONE);
                } else
                {
                    // Restores the panorama height to the control view's top padding minus the 6
                    // px offset. rePaddingMapControlView sets that padding to a third of the
                    // control height plus 6, so a 900 px control gives a 300 px panorama.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mMapControlView.getPaddingTop() - 6);
                    mPanoramaView.setLayoutParams(layoutParams);
                    mBottomPanel.showPanelTitle();
                    mMapControlView.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Message codes for mPanoramaHandler, posted by the panorama load callbacks.
     */
    private static final int PANORAMA_BEGIN = 10;
    private static final int PANORAMA_END = 11;
    private static final int PANORAMA_ERRO = 12;
    /**
     * Set when a panorama load fails and cleared when a later load ends.
     */
    private boolean isErroPanoramaOpen = false;
    /**
     * True while a panorama is meant to be on screen; a panorama already open moves to each new
     * location.
     */
    private boolean mIsShowPanoramaing = false;

    @SuppressLint("HandlerLeak")
    Handler mPanoramaHandler = new Handler()
    {
        @Override
        public void handleMessage(android.os.Message msg)
        {
            super.handleMessage(msg);
            // The panorama load callbacks post here instead of touching views themselves, so this
            // work runs on the looper of the thread that built the activity.
            switch (msg.what)
            {
                case PANORAMA_BEGIN:
                    break;
                case PANORAMA_END:
                    isErroPanoramaOpen = false;
                    break;
                case PANORAMA_ERRO:
                    // On a load error the toggle is turned off and the view hidden; the toast
                    // appears only while the activity is in the foreground.
                    mMapControlView.getPanoramaControl().setChecked(false);
                    isErroPanoramaOpen = true;
                    closeProgressDialog();
                    mIsShowPanoramaing = false;
                    mPanoramaView.setVisibility(View.GONE);
                    if (!isPause) showToast(mLanguageUtil.getString("no_fullview"));
                    break;
            }
        }
    };

    @Override
    public void onLoadPanoramaBegin()
    {
        mPanoramaHandler.sendEmptyMessage(PANORAMA_BEGIN);
    }

    @Override
    public void onLoadPanoramaEnd(String panoramaId)
    {
        mPanoramaHandler.sendEmptyMessage(PANORAMA_END);
    }

    @Override
    public void onLoadPanoramaError(String error)
    {
        mPanoramaHandler.sendEmptyMessage(PANORAMA_ERRO);
    }

    private void rePaddingMapControlView(boolean panoramaShown)
    {
        // Lays out the control column around the panorama, which takes the top third, and the
        // panel title. With both the panorama and the title shown, the top padding is a third of
        // the height plus 6, and the bottom padding is the title height if the buttons fit in the
        // lower two thirds above it; otherwise the bottom padding is what keeps them inside.
        // Example: height 900 and a 200 px title; with 350 px of buttons, 600 − 200 − 350 = 50 ≥ 0
        // gives a bottom padding of 200; with 450 px it gives 150.
        if (isRefreshing)
        {
            return;
        }

        int offsetY = 6;
        int childItemHeight = mMapControlView.getChildViewTotalHeight();
        int viewHeight = mMapControlView.getMeasuredHeight();
        int panelHeight = mBottomPanel.getPanelHeight();
        if (panoramaShown)
        {
            if (mBottomPanel.isPanelTitleShowing())
            {
                int heightMid = viewHeight / 3;
                int heightMidChild = heightMid * 2;
                if (heightMidChild - panelHeight - childItemHeight >= 0)
                {
                    mMapControlView.setPadding(MapControlView.DEFAULTPADDING, heightMid + offsetY, MapControlView.DEFAULTPADDING, panelHeight);
                } else
                {
                    mMapControlView.setPadding(MapControlView.DEFAULTPADDING, heightMid + offsetY, MapControlView.DEFAULTPADDING,
                     heightMidChild - childItemHeight);
                }
            } else
            {
                int height = viewHeight / 3;
                mMapControlView.setPadding(MapControlView.DEFAULTPADDING, height + offsetY, MapControlView.DEFAULTPADDING,
                 MapControlView.DEFAULTPADDINGBOTTOM);
            }
        } else
        {
            if (mBottomPanel.isPanelTitleShowing())
            {
                mMapControlView.setPadding(MapControlView.DEFAULTPADDING, offsetY, MapControlView.DEFAULTPADDING
                 , panelHeight);
            } else
            {
                mMapControlView.setPadding(MapControlView.DEFAULTPADDING, offsetY, MapControlView.DEFAULTPADDING,
                 MapControlView.DEFAULTPADDINGBOTTOM);
            }
        }
    }

    /**
     * True after a timer refresh and false after a panorama toggle. While it is true, the padding
     * is not recalculated.
     */
    private boolean isRefreshing;

    /**
     * Map callbacks that this screen leaves empty.
     */
    @Override
    public void onCustomMarkerClick(String key)
    {

    }

    @Override
    public void onDescriptionLoadEnd(String description)
    {

    }

    @Override
    public void onMessage(String message, int type)
    {

    }

    @Override
    public void onMoveEnd()
    {

    }

    @Override
    public void onMoveStart()
    {

    }

    private List<View> mPagerList;

    @ViewInject(R.id.homeViewpPager)
    ViewPager mPager;

    private String des = "";
    /**
     * Link validity in hours, sent with GetDeviceinfoDes. It is reset to 1 each time the share
     * window opens and changed by onActivityResult.
     */
    private int mValidhour = 1;

    @Override
    public void onConfirmShare()
    {
        // Asks for the ciphertext for the current device, valid for mValidhour hours; the reply
        // builds shareUrl and restyles the share window.
        mSProxy.Method("GetDeviceinfoDes", mCurrentDevice.imei, "" + mValidhour);
    }

    @Override
    public void onSystemShare()
    {
        // Plain-text share through the system chooser, using the shareUrl from the last
        // GetDeviceinfoDes reply.
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, mLanguageUtil.getString("my_position"));
        sendIntent.putExtra(Intent.EXTRA_TEXT, mLanguageUtil.getString("point_me_my_position") + shareUrl);
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(sendIntent, mLanguageUtil.getString("my_share")));
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap)
    {
        // Posts a result code per platform to handler rather than showing a toast here.
        if (platform.getName().equals(SinaWeibo.NAME))
        {
            handler.sendEmptyMessage(1);
        } else if (platform.getName().equals(Wechat.NAME))
        {
            handler.sendEmptyMessage(2);
        } else if (platform.getName().equals(WechatMoments.NAME))
        {
            handler.sendEmptyMessage(3);
        } else if (platform.getName().equals(QQ.NAME))
        {
            handler.sendEmptyMessage(4);
        }
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable)
    {
        throwable.printStackTrace();

        // Code 6 carries the error message, and handler shows the failure toast for it.
        Message msg = new Message();
        msg.what = 6;
        msg.obj = throwable.getMessage();
        handler.sendMessage(msg);

    }

    @Override
    public void onCancel(Platform platform, int i)
    {
        handler.sendEmptyMessage(5);
    }

    /**
     * Share result codes: 2 WeChat, 3 moments, 4 QQ, 6 failure. Codes 1 (Weibo) and 5 (cancel)
     * have no case, so they show nothing.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(android.os.Message msg)
        {
            switch (msg.what)
            {
                case 2:
                    showToast(mLanguageUtil.getString("wechat_share_succ"));
                    break;
                case 3:
                    showToast(mLanguageUtil.getString("friend_share_succ"));
                    break;
                case 6:
                    showToast(mLanguageUtil.getString("share_fail"));
                    break;
                case 4:
                    showToast(mLanguageUtil.getString("qq_share_succ"));
                    break;
            }
        }

    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case ShareHelper.REQUEST_VALIDITY:
                if (null == data) return;
                try
                {
                    int position = data.getIntExtra(ShareHelper.EXTRA_POSITION, 0);
                    mShareHelper.setSelectTime(position);
                    // Example: position 5 gives 720 hours (30 days). Positions outside 0 to 5 keep
                    // the previous hours while the helper still records the position.
                    switch (position)
                    {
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
                            mValidhour = 30 * 24;
                            break;
                    }

                } catch (Exception e)
                {
                    e.printStackTrace();
                }

                break;
        }

    }

    private ShareHelper mShareHelper;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back first closes an open share window and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            if (null != mShareHelper && mShareHelper.isShow())
            {
                mShareHelper.dismiss();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initBottomSlideMenu(List<HashMap<String, Object>> menuItems)
    {
        // Splits the items into pages of pageSize grid cells, each page with its own adapter and
        // click listener, and resets to page 0. Page dots are shown only when there is more than
        // one page. Example: 5 items make 1 page; 10 items make ceil(1.25) = 2 pages.
        mPager.removeAllViews();
        curIndex = 0;
        inflater = LayoutInflater.from(this);
        // 总的页数=总数/每页数量，并取整
        pageCount = (int) Math.ceil(menuItems.size() * 1.0 / pageSize);
        mPagerList = new ArrayList<View>();
        for (int i = 0; i < pageCount; i++)
        {
            final GridView gridView = (GridView) inflater.inflate(R.layout.main_home_menu_gridview, mPager, false);
            gridView.setAdapter(new HomeMenuViewPagerGridAdapter(menuItems, this, gridView, i, pageSize));
            mPagerList.add(gridView);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
                {
                    // Converts a page-local position into an mDatas index: the third cell (pos 2)
                    // on page 1 gives 2 + 1 × 8 = 10. curIndex follows the selected page through
                    // the listener that setOvalLayout installs.
                    dealWithOnItemClick(pos + curIndex * pageSize);
                }

            });
        }
        mPager.setAdapter(new ViewPagerAdapter(mPagerList));
        if (pageCount > 1)
        {
            setOvalLayout();
        } else if (mLlDot.getChildCount() > 0)
        {
            mLlDot.removeAllViews();
        }
    }

    @ViewInject(R.id.ll_dot)
    LinearLayout mLlDot;
    /**
     * Grid cells per page; item clicks use the same value to convert positions.
     */
    private int pageSize = 8;
    private int pageCount;
    private int curIndex = 0;

    private void dealWithOnItemClick(int position)
    {
        Bundle bundle = new Bundle();
        // Looks up the clicked entry's label and opens the matching screen, passing the current
        // device's IMEI and fields from mDeviceDetail. The first branch compares against
        // R.string.run_alarm. It offers to turn on the movement alarm only for status "0" or "1"
        // and otherwise just explains. Turning it on sends setAbnormalMovementAlarm_, whose reply
        // closes the progress dialog in onEventMainThread.
        final HashMap<String, Object> map = mDatas.get(position);
        String text = (String) map.get("text");
        if (TextUtils.equals(text, getString(R.string.run_alarm)))
        {
            String status = mCurrentDevice.status;
            final AlertDialog alertDialog = new AlertDialog(DeviceSingleActivity.this);
            alertDialog.createDialog();
            alertDialog.setWarnIconVisibity(true);
            if (!TextUtils.equals("0", status) && !TextUtils.equals("1", status))
            {
                alertDialog.setOkText("我知道了");
                alertDialog.setMsg("只有在当前设备静止或者离线时，此功能才可开启。");
                alertDialog.setCancelVisible(false);
                alertDialog.setOkOnClickListener(new View.OnClickListener()
                {
                    @Override public void onClick(View v)
                    {
                        alertDialog.dismiss();
                    }
                });
            } else
            {
                alertDialog.setOkText("开启");
                alertDialog.setMsg("开启异动告警后，当前设备被检测到有位移时将会有告警信息产生。");
                alertDialog.setOkOnClickListener(new View.OnClickListener()
                {
                    @Override public void onClick(View v)
                    {
                        alertDialog.dismiss();
                        showProgressDialog(R.string.common_wait_text);
                        mSProxy.Method("setAbnormalMovementAlarm_", mCurrentDevice.imei);
                    }
                });
            }
            alertDialog.show();
        } else if (text.equals(mLanguageUtil.getString("common_commond")))
        {
            if (Functions.isTasteAccount(this))
            {
                showToast(mLanguageUtil.getString("protocol_test_account_no_right"));
                return;
            }
            // An activated but expired device cannot open commands.
            if (mDeviceDetail.activationFlag.equalsIgnoreCase("1") && mDeviceDetail.expireFlag.equalsIgnoreCase("0"))
            {
                showToast(mLanguageUtil.getString("device_expired"));
                return;
            }
            bundle.putString("imei", mCurrentDevice.imei);
            bundle.putString("icon", mCurrentDevice.icon);
            startActivity(CommandActivity.class, bundle);

        } else if (text.equals(mLanguageUtil.getString("common_alarm")))
        {

            bundle.putString("imei", mCurrentDevice.imei);
            startActivity(AlarmActivity.class, bundle);
        } else if (text.equals(mLanguageUtil.getString("common_fence")))
        {
            bundle.putString("ActivationFlag", mDeviceDetail.activationFlag);
            bundle.putString("ExpireFlag", mDeviceDetail.expireFlag);
            bundle.putString("imei", mCurrentDevice.imei);
            // latLng is dereferenced here, so the fence screen needs the position that
            // refreshMaker stores.
            bundle.putParcelable("latlng", mCurrentDevice.latLng.mLatLng);
            startActivity(FenceApplyActivity.class, bundle);
        } else if (text.equals(mLanguageUtil.getString("common_navagation")))
        {
            bundle.putString("imei", mCurrentDevice.imei);
            NavigationActivity.start_(this, bundle);
        } else if (text.equals(mLanguageUtil.getString("common_info")))
        {
            bundle.putString("imei", mCurrentDevice.imei);
            startActivity(DeviceInfoActivity.class, bundle);
        } else if (text.equals(mLanguageUtil.getString("common_redio")))
        {
            bundle.putString("mctype", mDeviceDetail.mcType);
            bundle.putString("isSetTime", mDeviceDetail.isSetTime);
            bundle.putString("imei", mCurrentDevice.imei);
            bundle.putString("longRecordValue", mCurrentDevice.longTimeRecordFlag);
            startActivity(DeviceRecordActivity.class, bundle);
        } else if (text.equals(mLanguageUtil.getString("common_controller")))
        {
            bundle.putString("tripflag", mDeviceDetail.tripFlag);
            bundle.putString("imei", mCurrentDevice.imei);
            bundle.putString("icon", mCurrentDevice.icon);
            bundle.putString("devicename", mCurrentDevice.getCarOwnerAndPlateNumber());
            bundle.putString("Status", mCurrentDevice.status);
            bundle.putString("ActivationFlag", mDeviceDetail.activationFlag);
            bundle.putString("ExpireFlag", mDeviceDetail.expireFlag);
            bundle.putString("isobd", mDeviceDetail.isOBDflag);
            if (null != mCurrentDevice.latLng) bundle.putParcelable("latlng", mCurrentDevice.latLng.mLatLng);
            if (null != GlobalData.getUser() && null != GlobalData.getUser().id) bundle.putSerializable("userid", GlobalData.getUser().id);
            bundle.putSerializable("arraylist", getDeviceList());
            startActivity(DeviceControlActivity.class, bundle);
        } else if (text.equals(mLanguageUtil.getString("common_share")))
        {
            // Each opening of the share window resets the validity to one hour.
            mValidhour = 1;
            mShareHelper.showShareWindow(null, mBottomPanel);
        } else if (text.equals(mLanguageUtil.getString("common_vehicle_condition")))
        {
            bundle.putString("imei", mCurrentDevice.imei);
            bundle.putString("devicename", mCurrentDevice.getCarOwnerAndPlateNumber());
            startActivity(DeviceConditionActivity.class, bundle);
        } else if (text.equals(mLanguageUtil.getString("home_menu_remote_control")))
        {

            bundle.putString("imei", mCurrentDevice.imei);
            bundle.putBoolean("rvcFlag", mDeviceDetail.rvcFlag);
            bundle.putBoolean("photoFlag", mDeviceDetail.photoFlag);
            bundle.putBoolean("cameraFlag", mDeviceDetail.cameraFlag);
            bundle.putBoolean("videoFlag", mDeviceDetail.videoFlag);
            LogUtil.d("dev===远程监控" + "rvcFlag:" + mDeviceDetail.rvcFlag + "=photoFlag:" + mDeviceDetail.photoFlag + "==Camera flag:" + mDeviceDetail.cameraFlag + "==V:" + mDeviceDetail.videoFlag);

            startActivity(RemoteControlActivity.class, bundle);
            startActivity(RemoteControlActivity.class, bundle);

        }
    }

    public void setOvalLayout()
    {
        // Adds one dot per page and marks the first as selected. The page listener then moves the
        // selection and updates curIndex, which item clicks use.
        mLlDot.removeAllViews();
        for (int i = 0; i < pageCount; i++)
        {
            mLlDot.addView(inflater.inflate(R.layout.main_home_menu_dot, null));
        }
        // 默认显示第一页
        mLlDot.getChildAt(0).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.main_home_menu_dot_selected);

        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                mLlDot.getChildAt(curIndex).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.main_home_menu_dot_normal);

                mLlDot.getChildAt(position).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.main_home_menu_dot_selected);
                curIndex = position;
            }
        });
    }

}
