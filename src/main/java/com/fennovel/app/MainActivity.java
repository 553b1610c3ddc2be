/*
 * Hosts the app's main tabbed screen: four bottom radio buttons switch between root fragments that
 * are kept alive and only hidden or shown, while child screens are stacked on the fragment back
 * stack above them. On creation it sends a notification tap to SplashActivity when no user is
 * logged in. Otherwise it asks a service proxy for the user's configuration and user info, sets
 * push tags, opens an alarm screen for a tapped notification and starts an update check. Replies
 * arrive as EventBus events handled on the main thread, which store data in SharedPre and switch
 * the alarm tab icon. UpdateManager callbacks drive a DownloadDialog and end by launching the
 * package installer. The back key goes first to the top child fragment, then the share panel, then
 * the back stack, and last to a double-press exit that may show a rating popup instead.
 */
package com.fennovel.app;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.fennovel.app.common.C;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.ShareHelper;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.Configure;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.NotifiPushModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.UpdateInfo;
import com.fennovel.app.entitys.UserInfo;
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.modules.ad.AdWebViewActivity;
import com.fennovel.app.modules.device.HomeFragment;
import com.fennovel.app.modules.device.HomeFragmentWeb;
import com.fennovel.app.modules.device.ListFragment;
import com.fennovel.app.modules.device.MineFragment;
import com.fennovel.app.modules.message.AlarmActivity;
import com.fennovel.app.modules.message.AlarmFragment;
import com.fennovel.app.push.PushUtil;
import com.fennovel.app.service.ServiceProcessProxy;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.utils.FileSaveUtil;
import com.fennovel.app.utils.PermissionUtil;
import com.fennovel.app.views.DownloadDialog;
import com.fennovel.app.views.RatePopWindow;
import com.fennovel.app.views.WaitProgressDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The layout comes from the ContentView annotation through xUtils injection, which also fills the
 * ViewInject fields. The class is itself the listener for push tag results, the rating popup, the
 * update manager and the download dialog.
 */
@ContentView(R.layout.main_activity)
public class MainActivity extends FragmentActivity
        implements View.OnClickListener, TagAliasCallback,
        RatePopWindow.RateWindowClickListener, UpdateManager.UpdateCallBack, DownloadDialog.OnUpdateEventListener {

    /**
     * Kept so onCreate can still tell a fresh start from a recreation after view setup has run.
     */
    private Bundle mSavedInstanceState;

    protected WaitProgressDialog mProgressDialog = null;// 进度条

    /**
     * True between onResume and onPause; onUpdateResponse reads it to tell whether the screen is
     * in front.
     */
    private boolean isVisible = false;

    /**
     * Time of the last back press that showed the exit toast; exitApp compares the next press
     * against it with a 1000 ms window. It starts at 0, so the first press never exits.
     */
    private long mPressBackTime;// 记录按下返回键的时间

    public ShareHelper mShareHelper;

    /**
     * Every root fragment added to the container, so pushRootFragment shows a known one again
     * instead of adding it twice.
     */
    private List<BaseFragment> mRootFragments = new ArrayList<BaseFragment>();// 根fragment列表
    public boolean mFlag;
    /**
     * Notification payload from the "msg_model" extra; onNewIntent replaces it with each new
     * intent's payload.
     */
    private NotifiPushModel mModel;
    public ListFragment mListFragment = new ListFragment();

    /**
     * Either HomeFragment or HomeFragmentWeb, chosen by initHomeFragment from the web map flag.
     */
    BaseFragment mHomeFragment;

    AlarmFragment mAlarmFragment = new AlarmFragment();

    MineFragment mMineFragment = new MineFragment();

    /**
     * Device id taken from the notification payload and passed to AlarmActivity under the "imei"
     * extra.
     */
    private String mImei = "";

    /**
     * Root fragment currently shown; it stays null until the first pushRootFragment or
     * restoredRoot call sets it.
     */
    private BaseFragment mLastRootFragment;

    /**
     * Used for the GetConfigure request and for uploading the push token from onEventMainThread.
     */
    private ServiceProcessProxy mProxy;

    /**
     * Used for the GetDesUserInfo request in getUserInfo.
     */
    private ServiceProcessProxy mSProxy;

    private SharedPreferences mSharedPreferences;

    /**
     * The web map flag value that the current home fragment was built for; onResume compares it
     * with the stored flag.
     */
    private boolean mIsShowWebMap;

    @ViewInject(R.id.main_rb_list)
    RadioButton listPage;
    @ViewInject(R.id.main_rb_alarm)
    private RadioButton mAlerButton;// 报警
    @ViewInject(R.id.main_rb_me)
    RadioButton settingsPage;// 设置页面
    @ViewInject(R.id.main_rb_home)
    RadioButton mainHome;// 主要按钮
    @ViewInject(R.id.radio_group)
    private RadioGroup mRadioGroup;

    private RatePopWindow mRatePopWindow;

    /**
     * Id of the checked tab button; the checked-change listener uses it to uncheck the previous
     * button before storing the new id.
     */
    private int mState = R.id.main_rb_home;

    private ImageHelper mImageHelper;
    public static final String TAG = "csy.push";

    /**
     * Request code matched in onActivityResult; the handling branch only logs the outcome.
     */
    private static final int REQUEST_HMS_RESOLVE_ERROR = 1000;
    /**
     * Latest dialog created by showUpdateDialog; progress and start callbacks are forwarded to it.
     */
    private DownloadDialog mDownloadDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        mSavedInstanceState = savedInstanceState;
        // Injection runs first so the content view and the injected buttons exist before initView
        // reads them.
        ViewUtils.inject(this);
        super.onCreate(savedInstanceState);
        Log.e("lzx","packageName = "+getPackageName());

        mShareHelper = new ShareHelper(this);
        mShareHelper.init();

        mFlag = getIntent().getBooleanExtra("flag", false);
        mModel = (NotifiPushModel) getIntent().getSerializableExtra("msg_model");
        // A notification tap while nobody is logged in is forwarded to SplashActivity with the
        // payload, msg_click set and the notification id (default 0), and this activity finishes.
        // The return skips every step below, including EventBus registration.
        if (mModel != null && !GlobalData.isLogin()) {
            Intent intent = new Intent();
            intent.setClass(this,SplashActivity.class);
            intent.putExtra("msg_click",true);
            intent.putExtra("msg_model",mModel);
            intent.putExtra("nid",getIntent().getIntExtra("nid",0));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(intent);
            finish();
            return;
        }

        // The reply comes back as a GetConfigure success event, which onEventMainThread turns into
        // sound and vibrate settings; any exception here is printed and setup goes on.
        try {
            mProxy = ServiceProcessProxy.getInstance();
            mProxy.Method("GetConfigure", SharedPre.mSharedPre.getUserID());
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Registers with the application's activity list; onDestroy removes it again.
        MainApplication.getInstance().addActivity(this);
        mImageHelper = new ImageHelper(this);
        // Registration must come before the service requests below, so their replies reach
        // onEventMainThread; onDestroy unregisters.
        EventBus.getDefault().register(this);
        mSharedPreferences = getSharedPreferences(SharedPre.WEB_MAP_SHARED, Context.MODE_PRIVATE);
        // The flag is written false and then read back, so every creation starts with the native
        // HomeFragment; onResume switches to the web version once the stored flag turns true.
        SharedPreferences.Editor edit = mSharedPreferences.edit();
        edit.putBoolean(SharedPre.IS_SHOW_WEB_MAP, false);
        edit.apply();
        mIsShowWebMap = mSharedPreferences.getBoolean(SharedPre.IS_SHOW_WEB_MAP, false);
        // Builds mHomeFragment and installs the tab listener; it must run before the push below,
        // which needs mHomeFragment.
        initView();

        // On recreation the fragment manager restores its own fragments, so the home root is
        // pushed only on a fresh start; the restored ones are taken back as the tabs' fragments.
        if (this.mSavedInstanceState == null) {
            // Checking the home button afterwards may fire the tab listener, but pushRootFragment
            // ignores it because home is already the last root.
            pushRootFragment(mHomeFragment);
            ((RadioButton) mRadioGroup.findViewById(mState)).setChecked(true);
        } else {
            // After recreation, restoredRoot swaps each tab's new instance for the one the
            // fragment manager brought back, so switching tabs does not add a duplicate.
            mHomeFragment = restoredRoot(mHomeFragment);
            mListFragment = restoredRoot(mListFragment);
            mAlarmFragment = restoredRoot(mAlarmFragment);
            mMineFragment = restoredRoot(mMineFragment);
        }

        // Marks the app as running; both exit paths (double back and the permission dialog) save
        // false.
        SharedPre.getInstance(this).saveAppstatus(true);
        setPushAliasAndTagsByPlatform();
        try {

            mSProxy = ServiceProcessProxy.getInstance();
        } catch (Exception e) {

            e.printStackTrace();
        }
        getUserInfo();
        versionUpdate(TAG_SHOW_UPDATE_INFO);
    }
    /**
     * The reply arrives as a GetDesUserInfo success event, and onEventMainThread saves its payload
     * string to SharedPre.
     */
    private void getUserInfo() {
        mSProxy.Method("GetDesUserInfo");
    }
    /**
     * Non-cancelable dialog. OK asks for write storage with request code 92; Exit runs the same
     * teardown as the double-back exit: user cleared, app status false, all notifications
     * cancelled, finish.
     */
    public void showPermissionsEffectDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(LanguageUtil.getInstance().getString("permissions_request_external_storage"))
                .setPositiveButton(LanguageUtil.getInstance().getString("common_text_OK"), new DialogInterface.OnClickListener() {
                    @Override
                    @RequiresApi(api = 23)
                    public void onClick(DialogInterface dialog, int which) {
                        // Marked for API 23 because runtime permission requests only exist from
                        // that level.
                        PermissionUtil.requestPermission(MainActivity.this, 92,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                    }
                })
                .setNegativeButton(LanguageUtil.getInstance().getString("common_text_exit"), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GlobalData.setUser(null);
                        SharedPre.getInstance(MainActivity.this).saveAppstatus(false);
                        NotificationManager notificationManager = (NotificationManager) MainActivity.this.getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.cancelAll();
                        finish();

                    }
                });
        dialog.setCancelable(false);
        dialog.create().show();
    }

    /**
     * Handles a notification tap carried by the creating intent: it needs both a payload and the
     * msg_click extra, cancels that notification by its nid, and opens AlarmActivity for the
     * payload's device.
     */
    private void notifyClick() {

        if (mModel != null && getIntent().getBooleanExtra("msg_click", false)) {
            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(getIntent().getIntExtra("nid",0));
            mImei = mModel.imei;
            Intent intent = new Intent(this, AlarmActivity.class);
            intent.putExtra("imei", mImei);
            this.startActivity(intent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {

        // Runs when the activity is already alive. It reads the new intent directly, since
        // getIntent() still returns the intent that created the activity.
        super.onNewIntent(intent);
        LogUtil.e(TAG, "===onNewIntent==处理通知栏事件");

        mModel = (NotifiPushModel) intent.getSerializableExtra("msg_model");
        if (mModel != null && intent.getBooleanExtra("msg_click", false)) {
            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(intent.getIntExtra("nid",0));
            // An "ad" payload (case ignored) opens its clickUrl in AdWebViewActivity, but only
            // when a saved object and stored user info both exist and the URL is non-empty. Any
            // other type opens AlarmActivity for the payload's device.
            if (mModel.type.equalsIgnoreCase("ad")) {
                if (FileSaveUtil.getObject(this) != null && !SharedPre.getInstance(this).getUserInfo().isEmpty()) {

                    if (mModel.clickUrl == null || mModel.clickUrl.isEmpty())
                        return;
                    Intent startIntent = new Intent(this, AdWebViewActivity.class);
                    startIntent.putExtra("mUrl", mModel.clickUrl);
                    startIntent.putExtra("clear", true);
                    this.startActivity(startIntent);
                }
            } else {
                mImei = mModel.imei;
                Intent startIntent = new Intent(this, AlarmActivity.class);
                startIntent.putExtra("imei", mImei);
                Log.e("yzy", "onNewIntent: " + mImei);
                this.startActivity(startIntent);
            }
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        MobclickAgent.onResume(this);
        isVisible = true;
        // Another screen may have changed the stored web map flag. When it differs, a new home
        // fragment is built, but it is only added and shown the next time pushRootFragment
        // receives it, for example when the home tab is selected.
        boolean isShowWebMap = mSharedPreferences.getBoolean(SharedPre.IS_SHOW_WEB_MAP, false);
        if (mIsShowWebMap != isShowWebMap) {
            initHomeFragment(isShowWebMap);
            mIsShowWebMap = isShowWebMap;
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Cleared before checkUpdateState so later update responses know the screen is in the
        // background.
        isVisible = false;
        checkUpdateState();
        MobclickAgent.onPause(this);
    }


    /**
     * When a download dialog is on screen and the manager is still waiting for confirmation, the
     * dialog is removed at once and the pending download is cancelled. State loss is allowed
     * because this runs from onPause, when state may already be saved.
     */
    private void checkUpdateState() {
        if (mUpdateManager != null) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(DownloadDialog.TAG);
            if (fragment != null && mUpdateManager.isAwait()) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commitNowAllowingStateLoss();
                mUpdateManager.cancelDownload();
            }
        }

    }

    @Override
    protected void onDestroy() {

        // Leaves the application's activity list before the platform teardown; the EventBus
        // unregister pairs with the registration in onCreate.
        MainApplication.getInstance().removeActivity(this);
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sets tab labels from LanguageUtil strings, then chooses the home fragment and installs the
     * tab listener.
     */
    private void initView() {

        settingsPage.setText(LanguageUtil.getInstance().getString("main_me"));
        mAlerButton.setText(LanguageUtil.getInstance().getString("common_news"));
        mainHome.setText(LanguageUtil.getInstance().getString("main_home"));
        listPage.setText(LanguageUtil.getInstance().getString("main_list"));
        initHomeFragment(mIsShowWebMap);
        initialMenu();
    }

    /**
     * Creates a fresh instance on every call without adding it; an earlier home instance stays in
     * mRootFragments but is no longer referenced by mHomeFragment.
     */
    private void initHomeFragment(boolean isShowWebMap) {
        if (isShowWebMap) {
            mHomeFragment = new HomeFragmentWeb();
        } else {
            mHomeFragment = new HomeFragment();
        }

    }

    /**
     * Passed to UpdateManager: the show tag is used for the start-up check, the hide tag for the
     * check restarted from onUpdateSure.
     */
    private static final String TAG_SHOW_UPDATE_INFO = "TAG_SHOW_UPDATE_INFO";
    private static final String TAG_HIDE_UPDATE_INFO = "TAG_HIDE_UPDATE_INFO";

    /**
     * Replaces any previous manager with a new one, makes this activity its callback and starts it
     * with the application id and a fixed second argument. Failures are only printed, which leaves
     * mUpdateManager as it was if construction threw.
     */
    private void versionUpdate(String type) {

        LogUtil.i("versionUpdate " + type);
        try {

            mUpdateManager = new UpdateManager(type);
            mUpdateManager.setUpdateCallBack(MainActivity.this);
            mUpdateManager.execute(BuildConfig.APPLICATION_ID, "123");

        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }

    private void initialMenu() {

        // Unchecks the button stored in mState, records and checks the new one, then shows that
        // tab's root. onEvent(String) calls this method again, replacing the listener with an
        // equivalent one.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                ((RadioButton) mRadioGroup.findViewById(mState)).setChecked(false);
                mState = checkedId;
                ((RadioButton) mRadioGroup.findViewById(mState)).setChecked(true);
                // Ids other than the four tab buttons change mState but push nothing.
                switch (checkedId) {
                    case R.id.main_rb_home:
                        pushRootFragment(mHomeFragment);
                        break;
                    case R.id.main_rb_list:
                        pushRootFragment(mListFragment);
                        break;
                    case R.id.main_rb_alarm:
                        pushRootFragment(mAlarmFragment);
                        break;
                    case R.id.main_rb_me:
                        pushRootFragment(mMineFragment);
                        break;
                    default:
                        break;
                }
            }
        });
    }


    /**
     * 切换根fragment，类似于启动一级activity显示。
     */
    public synchronized void pushRootFragment(BaseFragment fragment) {
        // Null and the root already on screen are ignored, which makes reselecting a tab and the
        // extra check in onCreate harmless.
        if (fragment == null || mLastRootFragment == fragment) {
            return;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // 1.抛弃其余后退栈
        while (fragmentManager.getBackStackEntryCount() != 0) {
            // Child screens of the old tab are popped synchronously before the hide/show commit,
            // so the new tab opens at its root; each immediate pop also lowers the count the loop
            // tests.
            fragmentManager.popBackStackImmediate();
        }
        // 2.隐藏之前的根fragment
        if (mLastRootFragment != null) {
            // Roots are hidden rather than removed, so each tab keeps its fragment state while
            // another tab is shown.
            transaction.hide(mLastRootFragment);
        }
        //3.如果被root fragment 列表里已经存在。
        if (mRootFragments.contains(fragment)) {
            transaction.show(fragment);
        } else {
            //4.如果要被显示的是一个全新的。那么被加入到列表。
            transaction.add(R.id.app_main_fragment_container, fragment, fragment.getClass()
                    .getName());
            // The tag added just above is the class name, which restoredRoot later uses to find
            // this root again after recreation.
            mRootFragments.add(fragment);
        }
        //5第五 放置本身即将被显示的
        mLastRootFragment = fragment;
        // State loss is allowed so a tab switch after state saving does not throw; a switch
        // committed then is not part of the saved state.
        transaction.commitAllowingStateLoss();
    }

    /**
     * The root fragment of the same class that the fragment manager restored, if any, listed as a
     * root (and as the shown one unless hidden); else the given one.
     */
    @SuppressWarnings("unchecked")
    private <T extends BaseFragment> T restoredRoot(T fragment) {
        // Looks up the same class-name tag pushRootFragment used. For example, after recreation
        // with the list tab showing, home is found hidden and listed only, while list is found
        // visible and becomes the last root. A tab never opened is not found and keeps its new
        // instance.
        T restored = (T) getSupportFragmentManager().findFragmentByTag(fragment.getClass().getName());
        if (restored == null) {
            return fragment;
        }
        mRootFragments.add(restored);
        if (!restored.isHidden()) {
            mLastRootFragment = restored;
        }
        return restored;
    }

    /**
     * 基于用户一个回滚栈中的fragment内容添加到layout中
     * <p/>
     * 任何一个root fragment 或者 root fragment的 子fragment都可以使用此函数。
     */
    public synchronized void pushFragment(BaseFragment fragment) {
        // Adds a child screen above the current root and records it on the back stack under its
        // class name, which popFragment and onKeyDownIntercept depend on.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
         // The first two animations play when pushing, the last two when the entry is popped.
         transaction.setCustomAnimations(R.anim.app_main_fragment_slide_left_enter,
                R.anim.app_main_fragment_slide_left_exit,
                R.anim.app_main_fragment_slide_right_enter,
                 R.anim.app_main_fragment_slide_right_exit);
        int entryCount = fragmentManager.getBackStackEntryCount();
        //如果2次fragment相同。则不需要重复添加。
        if (entryCount != 0) {
            FragmentManager.BackStackEntry backStackEntry = fragmentManager.getBackStackEntryAt(entryCount - 1);
            // Only the top entry is checked. A second instance of the same class right on top is
            // dropped even if its arguments differ, while the same class deeper in the stack can
            // be pushed again.
            if (backStackEntry.getName().equals(fragment.getClass().getName())) {
                return;
            }
        }
        //根据系统的回退栈添加fragment
        transaction.add(R.id.app_main_fragment_container, fragment, fragment.getClass().getName());
        transaction.addToBackStack(fragment.getClass().getName());
        // A plain commit throws if called after the activity has saved its state, so callers must
        // push while the activity is active.
        transaction.commit();
    }

    /**
     * 基于用户从一个fragment回退到另一个
     * 必须系统移除fragment.
     */
    public synchronized boolean popFragment() {
        // Pops asynchronously and reports whether there was an entry, so the back key falls
        // through to the exit logic only when no child screen is open.
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        int count = fragmentManager.getBackStackEntryCount();
        if (count > 0) {
            fragmentManager.popBackStack();
            return true;
        }
        return false;
    }

    /**
     * Gives fragments the helper created once in onCreate.
     */
    public ImageHelper getImageLoader() {
        return mImageHelper;
    }


    /**
     * 根据fragment的 onKeyDown来处理
     */
    private boolean onKeyDownIntercept(int keyCode, KeyEvent event) {
        // Only the top back-stack fragment, found by its class-name tag, may consume the key. Root
        // fragments are never asked because they are not on the back stack.
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        int entryCount = fragmentManager.getBackStackEntryCount();
        if (entryCount != 0) {
            FragmentManager.BackStackEntry backStackEntry = fragmentManager.getBackStackEntryAt(entryCount - 1);
            BaseFragment fragment = (BaseFragment) fragmentManager
                    .findFragmentByTag(backStackEntry.getName());

            //对按键事件进行拦截处理。
            if (fragment != null && fragment.onKeyDown(keyCode, event)) {
                return true;
            }

        }

        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Order matters: child fragment first, then open share panel, then back stack, and only
        // then the exit logic.
        if (onKeyDownIntercept(keyCode, event)) {
            return true;
        }
        //只针对按下事件捕获.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            //针对back键。
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (mShareHelper != null && mShareHelper.isShow()) {
                    mShareHelper.dismiss();
                    return true;
                } else if (popFragment()) {
                    return true;
                }
                // exitApp returns false when it finishes the activity, letting the platform also
                // handle the key; otherwise the press is consumed.
                if (exitApp(null)) {
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A second press within 1000 ms of the recorded time tears down and finishes. For example, a
     * press at 5000 ms records 5000 and shows the toast; a press at 5600 ms gives 600 < 1000 and
     * exits.
     */
    private boolean exitApp(Dialog dlg) {
        long pressTime = System.currentTimeMillis();

        if (pressTime - mPressBackTime < 1000) {
            if (dlg != null) {
                dlg.dismiss();
            }
            // Same teardown as the permission dialog's exit: no current user, app marked not
            // running, all notifications removed.
            GlobalData.setUser(null);
            SharedPre.getInstance(MainActivity.this).saveAppstatus(false);
            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
            finish();
            return false;

        } else {
            // When rating is available the popup is built and shown once per activity, and the
            // press time is not recorded.
            if (isAvailableRate()) {
                if (mRatePopWindow == null) {
                    mRatePopWindow = new RatePopWindow(this);
                    mRatePopWindow.setRateWindowClickListener(this);
                    mRatePopWindow.showWindow();
                }
                //弹出是否为我们打分窗口
            } else {
                mPressBackTime = pressTime;
                ToastUtil.showToast(MainActivity.this, LanguageUtil.getInstance().getString("common_tip_exit_app"));
            }

        }

        return true;
    }

    /**
     * Rating is offered if no rating time was stored (0) or at least 30 days have passed, using
     * whole days by integer division: 29.9 days gives 0 and fails, 30 days gives 1.
     * Functions.isRateApp must also accept the package name.
     */
    private boolean isAvailableRate() {
        long appRateTime = SharedPre.getInstance(this).getAppRateTime();
        long currentTime = System.currentTimeMillis();
        if (appRateTime == 0 || (currentTime - appRateTime) / (1000L * 60 * 60 * 24 * 30) > 0) {
            if (Functions.isRateApp(this.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onSelectedRate(int score) {

    }

    @Override
    @OnClick({})
    public void onClick(View view) {

    }

    /**
     * 弹出等待框
     */
    public void showProgressDialog(String info, boolean bAllowBack) {

        // Any earlier dialog is dismissed first so only one waiting dialog is on screen;
        // bAllowBack is handed to the dialog.
        closeProgressDialog();
        mProgressDialog = new WaitProgressDialog();
        mProgressDialog.show(MainActivity.this, info, bAllowBack);
    }

    /**
     * 关闭等待框
     */
    public void closeProgressDialog() {

        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

    }

    /**
     * 推送设置设备
     */
    public void setAliasAndTags() {
        // Tags the device for JPush only when a user is logged in. For example, orgId 7, id 42 and
        // userType 2 on a non-test host give org_7, user_42 and userType_2; on the test host the
        // last tag becomes test_userType_2.
        Set<String> tags = new HashSet<String>();
        UserInfo userInfo = GlobalData.getUser();
        if (userInfo != null) {
            tags.add("org_" + userInfo.orgId);
            tags.add("user_" + userInfo.id);

            if (!Constant.API_HOST.equals(Constant.TEST_HOST)) {
                tags.add("userType_" + userInfo.userType);
            } else {
                tags.add("test_userType_" + userInfo.userType);
            }
            LogUtil.i("Push id " + userInfo.orgId);
            JPushInterface.setTags(MainApplication.getInstance(), PushUtil.sequence, tags);
        }

    }
    public void setPushAliasAndTagsByPlatform() {
        // Tag setup is posted to the radio group's message queue, so it runs after onCreate
        // returns; notifyClick runs at once.
        mRadioGroup.post(new Runnable() {
            @Override
            public void run() {
                setAliasAndTags();
            }
        });
        notifyClick();
    }

    @Override
    public void gotResult(int responseCode, String alias, Set<String> tags) {
        LogUtil.i("Push  alias=" + alias + "    tags=" + tags);

    }

    /**
     * A request code of -1 means no result is expected.
     */
    public void startActivity(Class<?> clazz, Bundle extra) {
        startActivity(clazz, extra, -1);
    }

    public void startActivity(Class<?> clazz, Bundle extra, int requestCode) {
        Intent intent = new Intent(this, clazz);

        if (extra != null) {
            intent.putExtras(extra);
        }
        // Only a non-negative code starts the activity for a result, since negative codes mean a
        // plain start.
        if (requestCode >= 0) {
            startActivityForResult(intent, requestCode);
        } else {

            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the resolve-error request is handled. Its integer result extra (default 0) selects
        // which message is logged; nothing else changes.
        switch (requestCode) {
            case REQUEST_HMS_RESOLVE_ERROR: {
                if (resultCode == Activity.RESULT_OK) {
                    int result = data.getIntExtra("intent.extra.RESULT", 0);
                    if (result == 0) {
                        Log.i(TAG, "错误成功解决");
                    } else if (result == 13) {

                        Log.i(TAG, "解决错误过程被用户取消");
                    } else if (result == 8) {

                        Log.i(TAG, "发生内部错误，重试可以解决");
                    } else {
                        Log.i(TAG, "未知返回码");
                    }
                } else {
                    Log.i(TAG, "调用解决方案发生错误");
                }
                break;
            }

        }
    }

    /**
     * The EventBus method name makes delivery happen on the main thread, so view changes here are
     * allowed. Every event reaching this method must carry a non-null flag, and a non-null caller
     * whenever its flag matches one of the push constants.
     */
    public void onEventMainThread(EventBusModel model) {
        if (model.type == EventBusModel.TYPE_WARRING && model.flag.equals("com.fennovel.app.modules.message.jpush.JPushReceiver") && model.caller.equals("com.fennovel.app.modules.message.jpush.JPushReceiver")) {

            // A warning from the push receiver turns the alarm tab icon red and sets the global
            // push flag; the close event restores the normal icon.
            mAlerButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.app_menu_alarm_red, 0, 0);
            GlobalData.isPush = true;
        }
        if (model.type == EventBusModel.TYPE_WARRING_CLOSE && model.flag.equals("com.fennovel.app.modules.message.jpush.JPushReceiver") && model.caller.equals("com.fennovel.app.modules.message.jpush.JPushReceiver")) {
            mAlerButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.app_menu_alarm, 0, 0);
        }

        if (model.flag.equals("com.fennovel.app.modules.message.push.huaiwei.get.token") && model.caller.equals("com.fennovel.app.modules.message.push.huaiwei.get.token")) {
            String token = (String) model.data;
            Log.i(TAG, "回调获取Token成功==上报Token" + token);
            // Uploads the received token with the current user's id, so a logged-in user is
            // required here; the reply comes back under the push_haiwei success or failure flag.
            mProxy.Method("push_haiwei", GlobalData.getUser().id, token);
        } else if (model.flag.equals("com.fennovel.app.modules.message.push.get.msg") && model.caller.equals("com.fennovel.app.modules.message.push.get.msg")) {
            Log.i(TAG, "回调收到友盟推送消息" + model.data);
        }
        if (model.flag.equals(C.message.getSuccessFlag("push_haiwei"))) {
            PackageModel<String> info = model.getData();
            // Only code 0 with a non-null record counts as success; anything else is logged like
            // the failure flag.
            if (info.code == 0 && !info.isNullRecord) {
                Log.i(TAG, "回调获取Token成功==上报Token==getSuccessFlag 成功==" + model.msg + "====" + model.data);
            } else {
                Log.i(TAG, "回调获取Token成功==上报Token==getFailureFlag " + model.msg + "====" + model.data);
            }
        } else if (model.flag.equals(C.message.getFailureFlag("push_haiwei"))) {
            Log.i(TAG, "回调获取Token成功==上报Token==getFailureFlag " + model.msg + "====" + model.data);
        }
        // Saves the user info string only on code 0 with a record, so a failed request leaves the
        // stored info unchanged.
        if (model.flag.equals(C.message.getSuccessFlag("GetDesUserInfo"))) {
            if (model.getCode() == 0 && !model.getData().isNullRecord) {
                PackageModel<String> data = model.getData();
                SharedPre.getInstance(this).saveUserInfo(data.getData());
            }
        }
        // The user's sound and vibration apply from login, as message settings saves them.
        if (model.flag.equals(C.message.getSuccessFlag("GetConfigure"))) {
            if (model.getCode() == 0 && !model.getData().isNullRecord) {
                // "1" switches sound or vibration on; any other value, including null, switches it
                // off.
                Configure configure = (Configure) model.getData().getData();
                SharedPre.getInstance(this).saveNoise("1".equals(configure.sound));
                SharedPre.getInstance(this).saveVibrate("1".equals(configure.shock));
            }
        }
    }

    /**
     * Any String posted on EventBus resets the screen to the home tab. mState is set to home
     * before the listener is reinstalled, and checking the home button then lets the listener show
     * the home root.
     */
    public void onEvent(String str) {
        Log.e("yzy", "onEvent: " + str);
        mState = R.id.main_rb_home;
        initialMenu();
        ((RadioButton) mRadioGroup.findViewById(mState)).setChecked(true);
    }

    private void showUpdateDialog(UpdateInfo info) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // An existing dialog is removed first so at most one stays under the tag. commitNow keeps
        // later lookups by tag accurate, and state loss is allowed because update callbacks can
        // arrive after onPause.
        Fragment fragment = fragmentManager.findFragmentByTag(DownloadDialog.TAG);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitNowAllowingStateLoss();
        }
        mDownloadDialog = DownloadDialog.newInstance(info);
        mDownloadDialog.setOnUpdateEventListener(this);
        fragmentManager.beginTransaction().add(mDownloadDialog, DownloadDialog.TAG).commitNowAllowingStateLoss();
    }

    private void dismissUpdateDialog() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(DownloadDialog.TAG);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitNowAllowingStateLoss();
        }
    }

    /**
     * Null until versionUpdate first runs; each versionUpdate call replaces it.
     */
    private UpdateManager mUpdateManager;

    @Override
    public void onUpdateError(String text) {
        dismissUpdateDialog();
    }


    @Override
    public void onUpdateFileSuccess(File file) {
        dismissUpdateDialog();
        // Installation runs through the application context, so it does not depend on this
        // activity still being alive.
        installApk(MainApplication.getInstance(), file);
    }

    @Override
    public void onUpdateProgress(long total, long process) {
        // Computed in long before the cast, so process * 100 cannot overflow int: total 2,000,000
        // and process 500,000 give 50,000,000 / 2,000,000 = 25. The raw byte counts are cast to
        // int for the dialog.
        int progress = (int) (process * 100 / total);
        if (mDownloadDialog != null) {
            mDownloadDialog.updateProgress((int) total, (int) process, progress);
        }

    }

    @Override
    public void onUpdateResponse(UpdateInfo info) {
        // The dialog is shown in both cases; in the background the manager's download is also
        // cancelled right away.
        if (isVisible) {
            showUpdateDialog(info);
        } else {
            showUpdateDialog(info);
            mUpdateManager.cancelDownload();
        }

    }

    @Override
    public void onUpdateStart(long total) {
        if (mDownloadDialog != null) mDownloadDialog.startUpdate((int) total);

    }

    @Override
    public void onUpdateSure() {
        if (mUpdateManager == null) {
            versionUpdate(TAG_HIDE_UPDATE_INFO);
        } else {
            if (mUpdateManager.isAwait()) {
                mUpdateManager.startDownLoad();
            } else {
                versionUpdate(TAG_HIDE_UPDATE_INFO);
            }
        }
    }

    @Override
    public void onUpdateCancel() {
        // Cancels the current manager's download; the manager must already exist, which holds once
        // versionUpdate has created one.
        mUpdateManager.cancelDownload();

    }

    private void installApk(Context context, File apkFile) {
        if (context == null) return;
        if (apkFile == null) return;
        // Null context or file gives no install attempt.
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        // From Android N, file Uris cannot be handed to another app, so the file goes through a
        // FileProvider content Uri with a read grant. The authority string must match a provider
        // declared for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkUri = FileProvider.getUriForFile(MainApplication.getInstance(), "com.fennovel.tuqiangfengkong.FileProvider", apkFile);
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            installIntent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }
        // The new-task flag is needed because the context may be the application context rather
        // than an activity.
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(installIntent);
    }
}
