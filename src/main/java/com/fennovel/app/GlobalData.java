/*
 * Holds process-wide state in static fields: the signed-in user, current device, last known
 * location, the token with its creation time, and the active API hosts. The user is saved to
 * SharedPre as JSON by setUser and rebuilt by getUser when memory is empty, while isLogin looks
 * only at memory. Location is written by MainApplication.getMyLocation and read through getLatLng
 * and hasLatLangData. initApiHost is the only place that snapshots the Constant hosts that
 * toReleasApiHost later restores.
 */
package com.fennovel.app;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.UserInfo;
import com.fennovel.app.utils.Constant;
import com.fennovel.map.MyLatLng;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** 全局参数，仅存于内存中 */
public class GlobalData {

    public static int mTime = 60; // 重发间隔时间计时 60秒

    public static boolean isPush = false;

    public static String PUSH_TOPIC_USER_ID = "";

    public static String PUSH_TOPIC_USER_TYPE = "";

    public final static String DEFAULT_PSW = "888888";

    // 默认是个人账户true，false为团队账户
    public static boolean isNormalUser = true;

    public final static String AD_MALL_PAY_URL = "http://mall.example/b2c/payment_wap_result.html";

    /** 屏幕的宽 */
    public static int mScreenWidth;

    public static String API_HOST = "";

    public static String ADVERTISEMENT_PATH = "";

    public static String IMG_HOST = "";

    public static String SHARE_API_HOST = "";

    public static String UPDATE_PATH = "";

    public static String GOODS_LIST_PATH = "";

    public static String ROOM_TYPE = "";

    public static long mstartime;

    public static String DEVICE_ID;

    private static String mToken; // 用户token
    private static long mCreateTokenTime; // token最后生成时间
    private static Device mDevice;// 设备信息

    private static UserInfo mUserInfo;
    private static MyLatLng mLatLng;

    public static Device getDevice() {
        return mDevice;
    }

    public static void setDevice(Device device) {
        GlobalData.mDevice = device;
    }

    /**
     * Index of the first device with a matching imei, or -1 for a null list, an empty list or no
     * match.
     */
    public static int getIndexforIMEI(List<Device> devices, String imei) {
        if (devices == null)
            return -1;
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).imei.equals(imei)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Unlike getIndexforIMEI, a miss falls back to the first device, so null comes back only for a
     * null or empty list; e.g. an unknown imei looked up in [A, B] yields A.
     */
    public static Device getDeviceforIMEI(List<Device> devices, String imei) {
        Device device = null;
        if (devices != null && devices.size() > 0) {
            for (Device candidate : devices) {
                if (candidate.imei.equals(imei)) {
                    device = candidate;
                    break;
                }
            }
            if (device == null) {
                device = devices.get(0);
            }
        }
        return device;
    }

    /**
     * Passing null saves an empty string, which createUserInfo treats as no saved user.
     */
    public static void setUser(UserInfo userInfo) {
        mUserInfo = userInfo;
        String saveInfo = createUserInfoJson(mUserInfo);
        SharedPre.getInstance(MainApplication.getInstance())
                .saveUserInfoJson(saveInfo);// 有关用户登陆的
    }

    /**
     * These keys are what createUserInfo hands to Gson for UserInfo, so they have to stay in step
     * with how UserInfo is read back. Returns an empty string for null and null if a put fails.
     */
    private static String createUserInfoJson(UserInfo userInfo) {
        if (userInfo == null) return "";
        JSONObject object = new JSONObject();
        try {
            object.put("loginUser", userInfo.filterNull(userInfo.loginUser));
            object.put("email", userInfo.filterNull(userInfo.email));
            object.put("id", userInfo.filterNull(userInfo.id));
            object.put("language", userInfo.filterNull(userInfo.language));
            object.put("name", userInfo.filterNull(userInfo.name));
            object.put("userTel", userInfo.filterNull(userInfo.userTel));
            object.put("timeZones", userInfo.filterNull(userInfo.timeZones));
            object.put("userType", userInfo.filterNull(userInfo.userType));
            object.put("parentFlag", userInfo.filterNull(userInfo.parentFlag));
            object.put("companyName", userInfo.filterNull(userInfo.companyName));
            object.put("loginToken", userInfo.filterNull(userInfo.loginToken));
            object.put("orgId", userInfo.filterNull(userInfo.orgId));
            object.put("orgName", userInfo.filterNull(userInfo.orgName));
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Only memory is cleared; the saved JSON stays, so getUser can still rebuild a user while
     * isLogin returns false.
     */
    public static void logout() {
        mUserInfo = null;
    }

    /**
     * 如果没有返回实际的经纬度 那么会默认是(0,0)<br/>
     * 后面有做相关的操作的时候 一定要先判断值是否是有效的<br/>
     *
     * @return
     */
    public static MyLatLng getLatLng() {
        MyLatLng latLng = mLatLng;
        // The default is never stored, so each call builds a fresh one until setLatLng; for the
        // baidu map type it is a fixed non-zero point, otherwise (0,0).
        if (mLatLng == null) {
            if (Constant.MAP_TYPE.equalsIgnoreCase("baidu")) {
                //默认天安门(39.915168, 116.403875)
                latLng =
                        new MyLatLng(39.915168, 116.403875);
            } else {
                latLng = new MyLatLng(0, 0);
            }
        }
        return latLng;
    }

    public static boolean hasLatLangData() {
        LogUtil.i("GlobalData.getLatLngUnSafe() " + mLatLng);
        // (0,0) counts as no data: latitude 0 with longitude 0 gives false, (0, 116.4) gives true.
        return mLatLng != null && (mLatLng.latitude != 0 || mLatLng.longitude != 0);
    }


    public static void setLatLng(MyLatLng latLng) {
        mLatLng = latLng;
    }


    public static UserInfo getUser() {
        // Each call re-reads SharedPre and parses it anew; the result is not kept in mUserInfo, so
        // isLogin stays false.
        if (mUserInfo == null) {
            return createUserInfo();
        }
        return mUserInfo;
    }

    private static UserInfo createUserInfo() {
        String userInfoJson = SharedPre.getInstance(MainApplication.getInstance()).getUserInfoJson();
        // 用户信息含登录token，不输出内容
        LogUtil.e("userInfoJson ====================" + (TextUtils.isEmpty(userInfoJson) ? "empty" : "present"));
        if (TextUtils.isEmpty(userInfoJson)) {
            return new UserInfo();
        } else {
            Gson gson = new GsonBuilder().create();
            return gson.fromJson(userInfoJson, UserInfo.class);
        }
    }

    public static String getToken() {
        return mToken;
    }

    public static void setToken(String token) {
        mToken = token;
        // This timestamp is what validateToken measures against.
        mCreateTokenTime = System.currentTimeMillis();
    }

    public static boolean isLogin() {
        return mUserInfo != null;
    }

    /**
     * 验证Token是否有效，当超过1个小时时，Token无效
     *
     * @return
     */
    public static boolean validateToken() {
        long nowTime = System.currentTimeMillis();
        long diff = nowTime - mCreateTokenTime;
        // Valid for at most 3,600,000 ms after setToken; e.g. set at t and checked at t+3,600,001
        // gives false. Before any setToken the stamp is 0, so diff is the current epoch time and
        // the result is false.
        if (diff > 60 * 60 * 1000) {
            return false;
        }
        return true;
    }

    /**
     * Must run before toTestApiHost overwrites Constant, or toReleasApiHost has no release values
     * to restore.
     */
    public static void initApiHost() {
        API_HOST = Constant.API_HOST;
        SHARE_API_HOST = Constant.SHARE_API_HOST;
        UPDATE_PATH = Constant.UPDATE_PATH;
        ADVERTISEMENT_PATH = Constant.ADVERTISEMENT_PATH;
        GOODS_LIST_PATH = Constant.GOODS_LIST_PATH;
        IMG_HOST = Constant.IMG_HOST;
    }

    /**
     * Called before initApiHost, this would write the empty initial strings into Constant.
     */
    public static void toReleasApiHost() {
        Constant.API_HOST = API_HOST;
        Constant.SHARE_API_HOST = SHARE_API_HOST;
        Constant.IMG_HOST = IMG_HOST;
        Constant.UPDATE_PATH = UPDATE_PATH;
        Constant.ADVERTISEMENT_PATH = ADVERTISEMENT_PATH;
        Constant.GOODS_LIST_PATH = GOODS_LIST_PATH;
    }

    /**
     * The snapshot fields are left untouched, so toReleasApiHost can switch back.
     */
    public static void toTestApiHost() {
        Constant.API_HOST = Constant.TEST_HOST;
        Constant.SHARE_API_HOST = Constant.SHARE_TEST_HOST;
        Constant.IMG_HOST = Constant.IMG_HOST_TEST;
        Constant.UPDATE_PATH = "http://download-test.example/";
        Constant.ADVERTISEMENT_PATH = "http://172.16.0.116:9777/ad/";
        Constant.GOODS_LIST_PATH = "http://mall-test.example";
    }
}
