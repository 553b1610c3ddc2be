/*
 * Application singleton that, only in the app's main process, sets up lifecycle tracking, API
 * hosts, map, sharing, the HTTP client, analytics and push, with GlobalData.initApiHost ahead of
 * initHttp, which reads Constant.IMG_HOST. It also keeps activity lists for finishing in bulk,
 * clears stored login data, restarts on a language change and fetches the location into
 * GlobalData. getInstance returns the object set in onCreate, so it is null before onCreate has
 * run.
 */
package com.fennovel.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;

import cn.sharesdk.framework.ShareSDK;

import com.fennovel.app.common.Functions;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.user.LoginActivity;
import com.fennovel.app.protocol.OkHttp3Utils;
import com.fennovel.app.push.PushUtil;
import com.fennovel.app.utils.AppLifecycleHandler;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.utils.FileSaveUtil;
import com.fennovel.map.Map;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.MyLocation;
import com.fennovel.map.listener.OnLocationListener;
import com.terran.frame.T;
import com.terran.frame.http.TDefultOkhttpClient;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 每个App都有一个全局单例的Application,设置到全局，当它开启的时候就初始化完成了
 */
public class MainApplication extends MultiDexApplication {

    /**
     * Set in initMainAppProcess; in other processes it stays null and isApplicationInForeground
     * reports false.
     */
    private AppLifecycleHandler mLifecycleHandler;

    /**
     * Entries leave only through removeActivity; exit finishes them but keeps them listed.
     */
    private ArrayList<Activity> mActivitys = new ArrayList<Activity>();// 所有的Activity都加入此容器，退出应用时finish
    private ArrayList<Activity> mListActivitys = new ArrayList<Activity>();// 列表所用的Activity都加入此容器，退出应用时finish

    private static MainApplication mInstance;// 传递Application对象，而不是Web对象
    public static NotificationManager mNotificationManager;

    public static final String TAG = "csy.push";

    private static final String APP_ID = "YOUR_MIPUSH_APP_ID";
    private static final String APP_KEY = "YOUR_MIPUSH_APP_KEY";

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Loads secondary dex files before onCreate so classes outside the primary dex are
        // reachable during startup.
        MultiDex.install(MainApplication.this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned in every process, before the main-process check, so getInstance works
        // everywhere.
        mInstance = this;
        String processName = getProcessName(this, android.os.Process.myPid());
        // Only the process named after the package initializes; if the name cannot be found it is
        // null, the comparison fails and nothing is set up.
        if (TextUtils.equals(getPackageName(), processName)) {
            initMainAppProcess();
            initPushByPlatform();
        }
    }

    public void initHttp() {
        TDefultOkhttpClient httpClient = new TDefultOkhttpClient(this);
        httpClient.setmConnectTimeout(30);
        // Reads Constant.IMG_HOST at call time, so the host must be set before this; the test host
        // is registered as a second base URL with the same route prefix.
        T.http().constructBuilder()
                .client(httpClient)
                .addBaseUrl(Constant.IMG_HOST)
                .addDynamicBaseUrlSpace("/route/app")
                .addSecondBaseUrl(Constant.IMG_HOST_TEST)
                .addSecondDynamicBaseUrlSpace("/route/app")
                .setDefultJsonType(PackageModel.class)
                .build();
    }

    /**
     * 不同的平台初始化推送
     */
    private void initPushByPlatform() {
        GlobalData.ROOM_TYPE = "4";
        LogUtil.e("===oter platform==initJPush==");
        PushUtil.init();
    }

    /**
     * Registers with the MiPush SDK and routes its log output to Log.d under TAG.
     */
    private void initMiPush() {
        //初始化push推送服务
        MiPushClient.registerPush(this, APP_ID, APP_KEY);
        //打开Log
        LoggerInterface newLogger = new LoggerInterface() {
            @Override
            public void setTag(String tag) {
                // ignore
            }

            @Override
            public void log(String content, Throwable t) {
                Log.d(TAG, content, t);
            }

            @Override
            public void log(String content) {
                Log.d(TAG, content);
            }
        };
        Logger.setLogger(this, newLogger);
    }

    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void initMainAppProcess() {
        mLifecycleHandler = new AppLifecycleHandler();
        // Registered before the rest of setup so foreground tracking covers this process's
        // activities.
        registerActivityLifecycleCallbacks(mLifecycleHandler);
        LogUtil.e("***********************************88888888888888******************************************");
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Must precede initHttp, which reads the image host from Constant.
        GlobalData.initApiHost();
        Map.init(this);
        ShareSDK.initSDK(this);
        T.Ext.setDebug(true);
        T.Ext.init(this);
        initHttp();
        GlobalData.mScreenWidth = Functions.getScreenWidth(this);//屏幕宽
        // 获取本地设置的语言
        Locale locale = getResources().getConfiguration().locale;
        // Stores the current language so onConfigurationChanged can detect a later change.
        SharedPre.getInstance(this)
                .setLanguage(locale.getLanguage());
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);
        UMConfigure.setLogEnabled(LogUtil.isDebug);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL);
    }

    /**
     * Scans running processes for the pid; returns null when the service, its list or a match is
     * missing.
     */
    public static String getProcessName(Context cxt, int pid) {
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return null;
        }
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }    for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }    return null;
    }

    public static MainApplication getInstance() {
        return mInstance;
    }

    public static NotificationManager getmNotificationManager() {
        return mNotificationManager;
    }

    public MainApplication() {
    }

    public void addActivity(Activity activity) {
        mActivitys.add(activity);
    }

    public void removeActivity(Activity activity) {
        mActivitys.remove(activity);
    }

    public Activity getLastActivity() {
        // Most recently added activity, or null when none is registered.
        return mActivitys.size() == 0 ? null : mActivitys.get(mActivitys.size() - 1);
    }

    public void addListActivitys(Activity activity) {
        mListActivitys.add(activity);
    }

    /**
     * Finishes each list activity and empties the list, so a second call does nothing.
     */
    public void finishListActivitys() {
        for (Activity activity : mListActivitys) {
            activity.finish();
        }
        mListActivitys.clear();
    }

    public void exit() {
        for (Activity activity : mActivitys) {
            if (activity != null) {
                activity.finish();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 对比字符串，判断语言是否相同
        if (!newConfig.locale.getLanguage()
                .equals(SharedPre.getInstance(this).getLanguage())) {
            SharedPre.getInstance(this).setLanguage(newConfig.locale.getLanguage());
            resartApp();
        }
    }

    /**
     * Finishes tracked activities, sends the user to the home screen in a new task, then ends the
     * process; nothing here relaunches the app.
     */
    public void resartApp() {
        exit();
        Intent restartIntent = new Intent(Intent.ACTION_MAIN);
        restartIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        restartIntent.addCategory(Intent.CATEGORY_HOME);
        startActivity(restartIntent);
        System.exit(0);
    }

    public boolean getOrderFlag() {
        return SharedPre.getInstance(getInstance()).getBoolean(
                SharedPre.KEY_ORDER_FLAG, false);
    }

    public boolean isApplicationInForeground() {
        if (mLifecycleHandler != null) {
            return mLifecycleHandler.isApplicationInForeground();
        }
        return false;
    }

    /**
     * Ends with GlobalData.logout, so isLogin is false afterwards.
     */
    public void cleanUserData() {
        SharedPre.getInstance(this).saveUserPswd("");
        SharedPre.getInstance(this).saveUserID("");
        SharedPre.getInstance(this).saveUserName("");
        SharedPre.getInstance(this).saveUserCompany("");
        SharedPre.getInstance(this).saveUserType("");
        SharedPre.getInstance(this).saveUserParentFlag("");
        SharedPre.getInstance(this).saveUserInfo("");
        SharedPre.getInstance(this).saveAccount("");// 保存账号，为的是在用户选择退出时，清空账号下次登陆时不会自动填写
        SharedPre.getInstance(this).saveAutoLogin(false);// 用户手动退出时清空自动登录
        SharedPre.getInstance(this).setShowpanorama(true);
        NotificationManager notifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        SharedPre.getInstance(this).saveLoginTime(0);
        notifyManager.cancelAll();

        // 清除hessionId
        OkHttp3Utils.clearSession();
        // 清理本地云车
        FileSaveUtil.saveObject(this, null);
        GlobalData.logout();
    }

    /**
     * 返回到登录界面
     */
    public void reLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK is needed to start an activity from the Application context; CLEAR_TASK removes
        // every activity already in that task, leaving only the login screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    public void rebootApplication() {
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // Without a launch activity there is nothing to restart, so the process is left running.
        if (intent == null) {
            return;
        }
        // Starts the launcher activity as root of a fresh task, then ends this process.
        Intent restartIntent = Intent.makeRestartActivityTask(intent.getComponent());
        startActivity(restartIntent);
        Runtime.getRuntime().exit(0);
    }

    public void getMyLocation() {
        LogUtil.i("getMyLocation 1");

        // Location is resolved off the main thread; until the listener fires, GlobalData callers
        // get the default from getLatLng and false from hasLatLangData.
        new Thread(new Runnable() {
            @Override
            public void run() {
                OnLocationListener onLocationListener = new OnLocationListener() {
                    @Override
                    public void onLocationResult(MyLatLng myLatLng, String address) {
                        LogUtil.i("getMyLocation 2 " + address);
                        GlobalData.setLatLng(myLatLng);
                    }
                };
                MyLocation myLocation = new MyLocation(getInstance(), onLocationListener);
                myLocation.onLocation();
            }
        }).start();
    }
}
