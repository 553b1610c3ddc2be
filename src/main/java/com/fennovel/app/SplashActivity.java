/*
 * Startup screen that loads the cached user into GlobalData, starts the assist-process service,
 * asks for storage and location permissions, and then decides where to go next. Once permissions
 * are settled, a first launch goes to GuideActivity. Otherwise the saved account and password go
 * through ServiceProcessProxy as a "reg_login" call, and the reply comes back later as an EventBus
 * event handled in onEventMainThread. A good reply stores the token and user fields in SharedPre
 * and opens the main screen or the password-change screen. Any failure opens LoginActivity.
 * EventBus registration in onCreate is paired with unregistration in onDestroy, so replies reach
 * only a live instance.
 */
package com.fennovel.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Des;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.NotifiPushModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.UserInfo;
import com.fennovel.app.modules.user.ChangePswActivity;
import com.fennovel.app.modules.user.LoginActivity;
import com.fennovel.app.push.PushUtil;
import com.fennovel.app.service.ServiceProcessProxy;
import com.fennovel.app.utils.PermissionUtil;
import com.fennovel.app.utils.Tools;
import com.fennovel.app.views.AlertDialog;
import com.fennovel.md5.MD5Utils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {
    /**
     * Computed once, when the class is first loaded; it calls MainApplication.getInstance(), so
     * the application object must already exist by then.
     */
    public static final String adPath = MainApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator + C.ADS_PATH;
    private SharedPre mSP;
    private UserInfo mUserInfo;
    private ServiceProcessProxy serviceProcessProxy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtil.i("SplashActivity onCreate");

        // Runs first so that GlobalData holds the user saved from the last session before any
        // automatic login has finished.
        initLocalData();

        // Registering here, before onStart can trigger loginTask, means the asynchronous login
        // reply cannot arrive while nothing is listening.
        EventBus.getDefault().register(this);


        initApiHost();

        //start the assist process service
        Intent assistService = new Intent();
        assistService.setAction("com.fennovel.app.service.assistprocess");
        // Setting the package makes the intent explicit, which Android requires for startService
        // from Android 5.0 on.
        assistService.setPackage(getPackageName());
        startService(assistService);

        // Kept when the screen was opened from a push notification, so that toMain can pass the
        // message on to MainActivity.
        mToMainNotifyMessage = (NotifiPushModel) getIntent().getSerializableExtra("msg_model");

        mSP = SharedPre.getInstance(this);

        try {
            serviceProcessProxy = ServiceProcessProxy.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
            // Without the proxy no automatic login can be sent, so the user goes straight to the
            // manual login screen.
            toLogin();
        }

        PushUtil.initPushChannel();
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    private void initLocalData() {
        GlobalData.DEVICE_ID = Tools.getAndroidId(this);

        UserInfo userInfo = new UserInfo();
        userInfo.userType = SharedPre.getInstance(this).getUserType();
        userInfo.companyName = SharedPre.getInstance(this).getUserCompany();
        userInfo.id = SharedPre.getInstance(this).getUserID();
        // An empty saved organisation id is stored in memory as "0" rather than as an empty
        // string.
        if ("".equals(SharedPre.getInstance(this).getUserOrgId()))
            userInfo.orgId = "0";
        else
            userInfo.orgId = SharedPre.getInstance(this).getUserOrgId();
        userInfo.loginToken = SharedPre.getInstance(this).getToken();
        userInfo.loginUser = SharedPre.getInstance(this).getUserAccount();
        userInfo.name = SharedPre.getInstance(this).getUserName();

        GlobalData.setUser(userInfo);
    }

    private void initApiHost() {
    }


    @Override
    protected void onStart() {
        super.onStart();
        // If PermissionUtil returns true, the flow goes on at once; otherwise it goes on in
        // onRequestPermissionsResult once the user answers.
        if (PermissionUtil.requestPermission(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACCESS_FINE_LOCATION"})) {
            LogUtil.i("onStart requestPermission true");
            initNext();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PermissionUtil.REQUEST_PERMISSION) {
            LogUtil.i("REQUEST_PERMISSION +" + requestCode + Arrays.toString(grantResults));
            // An empty result array, as when the request is interrupted, is treated like a grant
            // and does not block startup.
            if (grantResults == null || grantResults.length == 0) {
                initNext();
                return;
            }

            boolean isAllGranted = true;
            // A single denial is enough to fail: storage granted but location denied still shows
            // the dialog.
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = false;
                }
            }


            if (isAllGranted) {
                initNext();
                return;
            } else {
                final AlertDialog alertDialog = new AlertDialog(this);
                alertDialog.createDialog();
                alertDialog.setMsg("无存储权限和定位权限将不能正常使用APP,请点击\"设置\"--\"权限\" 打开所需权限");
                alertDialog.setWarnIconVisibity(true);
                // Both buttons close the app; OK first opens the system settings so the user can
                // grant the permissions by hand.
                alertDialog.setOkOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PermissionUtil.goSetting(SplashActivity.this);
                        alertDialog.dismiss();
                        exitApp();
                    }
                });
                alertDialog.setCancelOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        exitApp();
                    }
                });
                alertDialog.show();
            }
        }
    }

    /**
     * Clears the in-memory user, stores the app status as false and removes every posted
     * notification before finishing.
     */
    private void exitApp() {
        GlobalData.setUser(null);
        SharedPre.getInstance(this).saveAppstatus(false);
        //退出时,取消所有通知
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (mNotificationManager != null) {
            mNotificationManager.cancelAll();
        }
        finish();
    }

    private void initNext() {
        LogUtil.i("onStart requestPermission initNext");

        MainApplication.getInstance().getMyLocation();

        // The just-installed flag sends a new install to the guide screen, with no login attempt.
        if (mSP.getJustInstall()) {
            startActivity(new Intent(this, GuideActivity.class));
            finish();
        } else {
            loginTask();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void loginTask() {
        String account = mSP.getAccount();
        String pwd = mSP.getUserPswd();
        // With either value missing, an automatic login is impossible, so manual login is shown.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)) {
            toLogin();
        } else {
            try {
                Des des = new Des("YOUR_DES_KEY");
                // The password is MD5-hashed and then DES-encrypted, and the account is
                // DES-encrypted. The outcome is not returned here; it arrives as an EventBus event
                // in onEventMainThread.
                serviceProcessProxy.Method("reg_login", des.encrypt(account), des.encrypt(MD5Utils.encryption(pwd)));
            } catch (Exception e) {
                e.printStackTrace();
                toLogin();
            }
        }
    }

    private void toLogin() {
        startActivity(new Intent(SplashActivity.this, LoginActivity.class));
        finish();
    }

    private void toMain() {
        // A user still on the default password is sent to change it and never reaches
        // MainActivity.
        if (TextUtils.equals(mSP.getUserPswd(), GlobalData.DEFAULT_PSW)) {
            ChangePswActivity.start_(this, true);
            finish();
            return;
        }
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        // Notification data is passed on only when this screen was opened by one; "nid" falls back
        // to 0 when the launch intent has none.
        if (mToMainNotifyMessage != null) {
            intent.putExtra("msg_click", true);
            intent.putExtra("msg_model", mToMainNotifyMessage);
            intent.putExtra("nid", getIntent().getIntExtra("nid", 0));
        }
        startActivity(intent);
        finish();
    }

    private NotifiPushModel mToMainNotifyMessage = null;

    /**
     * EventBus finds this handler by its method name and calls it on the main thread. Events whose
     * flag matches neither the reg_login success flag nor its failure flag are ignored.
     */
    public void onEventMainThread(EventBusModel model) {
        String flag = model.flag;
        if (flag.equals(C.message.getSuccessFlag("reg_login"))) {
            try {
                PackageModel packageModel = model.getData();
                // Needs both a zero code and a non-empty record; anything else falls back to
                // manual login.
                if (packageModel.code == 0 && !packageModel.isNullRecord) {
                    JSONObject dataJson = new JSONObject(model.json);
                    JSONObject mJObj = (JSONObject) dataJson.get("data");

                    // orderFlag is optional: if it is missing, the error is only logged and the
                    // login still goes on.
                    try {
                        boolean orderFlag = mJObj.getBoolean("orderFlag");
                        mSP.saveBoolean(SharedPre.KEY_ORDER_FLAG, orderFlag);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // accessToken and userInfo are required; if either is missing, the
                    // JSONException is caught by the outer handler, which opens the login screen.
                    String token = mJObj.getString("accessToken");
                    mSP.saveToken(token);
                    JSONObject mUserJObj = (JSONObject) mJObj.get("userInfo");

                    mUserInfo = new Gson().fromJson(mUserJObj.toString(), UserInfo.class);
                    GlobalData.setUser(mUserInfo);
                    GlobalData.isNormalUser = true;
                    mSP.saveUserName(mUserInfo.name);
                    mSP.saveUserID(mUserInfo.id);
                    mSP.saveUserCompany(mUserInfo.companyName);
                    mSP.saveUserType(mUserInfo.userType);
                    mSP.saveUserParentFlag(mUserInfo.parentFlag);
                    // orgId is turned into a string before it is saved.
                    mSP.saveUserOrgId(mUserInfo.orgId + "");
                    mSP.saveUserTel(mUserInfo.userTel);
                    mSP.saveAutoLogin(true);
                    // Set after GlobalData.setUser on the same object, so the global user also
                    // gets the account name.
                    mUserInfo.loginUser = mSP.getAccount();

                    mSP.saveLoginTime(System.currentTimeMillis());
                    toMain();
                } else {
                    toLogin();
                }
            } catch (Exception e) {
                toLogin();
            }


        } else if (flag.equals(C.message.getFailureFlag("reg_login"))) {
            toLogin();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking needs onResume and onPause to be reported in pairs for each
        // activity.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
