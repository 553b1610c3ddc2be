/*
 * Keeps the app's small persistent settings as key-value pairs in one store. These cover login
 * identity fields, reminder toggles, language, rating and login timestamps, ad display state and
 * cached JSON strings. Callers get the shared instance through getInstance, which opens the
 * preferences on its first call; every other method reads or writes through that binding. Each
 * setter writes one key and, except saveLocalAccounts, flushes with commit before returning.
 * Getters return a per-key default for a missing key, mostly an empty string, false or true.
 */
package com.fennovel.app.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.Map;

/**
 * Singleton wrapper over one private preferences file named by POLICE_SHARED_FILE; every getter and
 * setter here reads or writes that same file.
 */
public class SharedPre {
    /**
     * The string values below are the stored key names, so changing one leaves data already saved
     * under the old name unreachable by these methods.
     */
    public final static String AUTOLOGIN = "autologin";
    public final static String SHOWPANORAMAING = "IsShowPanoramaing";
    public final static String SINGLESHOWPANORAMAING = "singleshowpanoramaing";
    public final static String APP_STATUS = "appstatus";
    public final static String USER_TOKEN = "usertoken";
    public final static String USER_TEL = "user_tel";
    public final static String USER_USERNAME = "username";
    public final static String USER_COMPANY = "user_company";
    public final static String USER_TYPE = "user_type";
    public final static String USER_PARENTFLAG = "user_parentFlag";
    public final static String USER_PSWD = "password";
    public final static String USER_ACCOUNT = "account";

    public final static String LANGUAGE = "language";
    public final static String USER_ID = "userid";
    public final static String GET_VERIFY_CODE = "code";
    public final static String SP_USER_ACCOUNT = "user_account";
    public final static String ACCOUNT_LIST = "accountList";

    /**
     * Backs saveUserInfo and getUserInfo, a slot separate from USER_INFO_JSON, which
     * saveUserInfoJson writes.
     */
    public final static String AD_USER_INFO = "ad_user_info";
    public final static String AD_USER_ORG_ID = "ad_user_org_id";

    public final static String POLICE_SHARED_FILE = "police_shared_file";
    /**
     * Holds a boolean flag rather than a host string; see saveTestApiHost and isTestApiHost.
     */
    public final static String API_HOST = "api_host";
    public final static String USER_INFO_JSON = "USER_INFO_JSON";
    // 预设提醒设置（声音、震动、摇一摇）
    public final static String DEVICE_NOTICE = "notice";
    /**
     * Like DEVICE_NOTICE, these reminder keys read as true in their getters until a false is
     * saved.
     */
    public final static String DEVICE_ALARM = "alarm";
    public final static String DEVICE_NOISE = "noise";
    public final static String DEVICE_VIBRATE = "vibrate";
    public final static String DEVICE_SHAKE = "shake";
    //app评分时间
    public final static String APP_RATE_TIME = "app_rate";
    public final static String JUST_INSTALL = "justinstall";
    // 广告
    public final static String HOME_DIALOG_AD_SHOWTIME = "home_dialog_ad_showtime";
    public final static String HOME_DIALOG_AD_URL = "home_dialog_ad_url";
    public final static String LIST_AD_SHOWTIME = "list_ad_showtime";
    public final static String LIST_AD_URL = "list_ad_url";
    /**
     * This key and the two web map keys below have no dedicated accessor here; reach them through
     * the generic methods such as putString/getString or saveBoolean/getBoolean.
     */
    public final static String KEY_ORDER_FLAG = "KEY_ORDER_FLAG";

    public static final String KEY_NOTICE_SOUND_KEY = "key_notice_sound_key";

    public static final String IS_SHOW_WEB_MAP = "is_show_web_map";

    public static final String WEB_MAP_SHARED = "web_map_shared";

    /**
     * Assigned only after share has been set inside the lock; being volatile lets the unlocked
     * first check see a fully built instance.
     */
    public static volatile SharedPre mSharedPre;
    /**
     * Static and set once, by the first getInstance call; instance methods rely on it being
     * non-null, which holds because an instance exists only after it is set.
     */
    private static SharedPreferences share;

    private SharedPre() {
    }

    public static SharedPre getInstance(Context context) {
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both passed the outer one from each opening the file and building an
        // instance.
        if (mSharedPre == null) {
            synchronized (SharedPre.class) {
                if (mSharedPre == null) {
                    // Only the context from the first call is used to open the file; later calls
                    // return the same instance and ignore their context argument.
                    share = context.getSharedPreferences(POLICE_SHARED_FILE, Context.MODE_PRIVATE);
                    mSharedPre = new SharedPre();
                }
            }
        }
        return mSharedPre;
    }

    /**
     * 通用化
     */
    public void putString(String key, String s) {
        // commit writes synchronously on the calling thread and its success flag is discarded; a
        // null value removes the key, so getString then returns its default.
        share.edit().putString(key, s).commit();
    }

    /**
     * defValue is returned when the key has never been written or was removed.
     */
    public String getString(String key, String defValue) {
        return share.getString(key, defValue);
    }

    public void saveAccount(String account) {
        share.edit().putString(USER_ACCOUNT, account).commit();
    }

    public String getUserName() {
        return share.getString(USER_USERNAME, "");
    }

    public void saveToken(String token) {
        share.edit().putString(USER_TOKEN, token).commit();
    }

    /**
     * Generic boolean counterpart of putString, stored under whatever key the caller passes.
     */
    public void saveBoolean(String key, boolean s) {
        share.edit().putBoolean(key, s).commit();
    }

    public boolean getBoolean(String key, boolean isDefault) {
        return share.getBoolean(key, isDefault);
    }

    public String getToken() {
        return share.getString(USER_TOKEN, "");
    }

    public void saveUserName(String name) {
        share.edit().putString(USER_USERNAME, name).commit();
    }

    public String getAccount() {
        return share.getString(USER_ACCOUNT, "");
    }

    public void saveVerifyCode(String verifyCode) {
        share.edit().putString(GET_VERIFY_CODE, verifyCode).commit();
    }

    public String getVerifyCode() {
        return share.getString(GET_VERIFY_CODE, "");
    }

    public void saveUserPswd(String pswd) {
        share.edit().putString(USER_PSWD, pswd).commit();
    }

    public void saveUserCompany(String usercompany) {
        share.edit().putString(USER_COMPANY, usercompany).commit();
    }

    public String getUserCompany() {
        return share.getString(USER_COMPANY, "");
    }

    public void saveUserType(String userType) {
            share.edit().putString(USER_TYPE, userType).commit();
    }

    public String getUserType() {
        return share.getString(USER_TYPE, "");
    }

    public String getUserParentFlag() {
        return share.getString(USER_PARENTFLAG, "");
    }

    public void saveUserParentFlag(String parentFlag) {
        share.edit().putString(USER_PARENTFLAG, parentFlag).commit();
    }

    public String getUserPswd() {
        return share.getString(USER_PSWD, "");
    }

    public String getUserID() {
        return share.getString(USER_ID, "");
    }

    public void saveUserID(String uid) {
        share.edit().putString(USER_ID, uid).commit();
    }

    /**
     * Reads SP_USER_ACCOUNT, not the USER_ACCOUNT key that saveAccount writes and getAccount
     * reads, so values stored by saveAccount do not show up here.
     */
    public String getUserAccount() {
        return share.getString(SP_USER_ACCOUNT, "");
    }

    public void saveAutoLogin(boolean autologin) {
        share.edit().putBoolean(AUTOLOGIN, autologin).commit();
    }

    /**
     * false until saveAutoLogin(true) has been called.
     */
    public boolean getAutoLogin() {
        return share.getBoolean(AUTOLOGIN, false);
    }

    public void saveAppstatus(boolean status) {
        share.edit().putBoolean(APP_STATUS, status).commit();
    }

    public boolean getAppstatus() {
        return share.getBoolean(APP_STATUS, false);
    }

    public void setShowpanorama(boolean show) {
        share.edit().putBoolean(SHOWPANORAMAING, show).commit();
    }

    /**
     * Defaults to true, so the panorama flag counts as on until it is explicitly set false;
     * getSingleShowpanorama follows the same rule.
     */
    public boolean getShowpanorama() {
        return share.getBoolean(SHOWPANORAMAING, true);
    }

    public void setSingleShowpanorama(boolean show) {
        share.edit().putBoolean(SINGLESHOWPANORAMAING, show).commit();
    }

    public boolean getSingleShowpanorama() {
        return share.getBoolean(SINGLESHOWPANORAMAING, true);
    }

    public void setLanguage(String language) {
        share.edit().putString(LANGUAGE, language).commit();
    }

    /**
     * Returns "zh" until setLanguage stores another value.
     */
    public String getLanguage() {
        return share.getString(LANGUAGE, "zh");
    }

    public void saveJustInstall(boolean justinstall) {
        share.edit().putBoolean(JUST_INSTALL, justinstall).commit();
    }

    /**
     * true until saveJustInstall(false) is called, so a fresh store reads as just installed.
     */
    public boolean getJustInstall() {
        return share.getBoolean(JUST_INSTALL, true);
    }

    /**
     * The boxed parameter is unboxed for putBoolean, so passing null throws NullPointerException;
     * the same holds for the other Boolean setters below.
     */
    public void saveNotice(Boolean notice) {
        share.edit().putBoolean(DEVICE_NOTICE, notice).commit();
    }

    public boolean getNotice() {
        return share.getBoolean(DEVICE_NOTICE, true);
    }

    public void saveAlarm(Boolean alarm) {
        share.edit().putBoolean(DEVICE_ALARM, alarm).commit();
    }

    public boolean getAlarm() {
        return share.getBoolean(DEVICE_ALARM, true);
    }

    public void saveNoise(Boolean noise) {
        share.edit().putBoolean(DEVICE_NOISE, noise).commit();
    }

    public boolean getNoise() {
        return share.getBoolean(DEVICE_NOISE, true);
    }

    public void saveVibrate(Boolean vibrate) {
        share.edit().putBoolean(DEVICE_VIBRATE, vibrate).commit();
    }

    public boolean getVibrate() {
        return share.getBoolean(DEVICE_VIBRATE, true);
    }

    public void saveShake(Boolean shake) {
        share.edit().putBoolean(DEVICE_SHAKE, shake).commit();
    }

    public boolean getShake() {
        return share.getBoolean(DEVICE_SHAKE, true);
    }

    public void saveAppRateTime(long rateTime) {
        share.edit().putLong(APP_RATE_TIME, rateTime).commit();
    }

    /**
     * 0 when no rating time has been saved.
     */
    public long getAppRateTime() {
        return share.getLong(APP_RATE_TIME, 0);
    }

    /**
     * 获取本地的accounts列表
     */
    public String getLocalAccounts() {
        // Raw JSON written by saveLocalAccounts, or an empty string when none exists; parsing it
        // back into a map is left to the caller.
        return share.getString(ACCOUNT_LIST, "");
    }

    public void saveLocalAccounts(Map<String, String> map) {
        Gson gson = new Gson();
        // Gson writes the map as a JSON object, so a single entry a to b becomes {"a":"b"}; an
        // empty map becomes {}.
        String json = gson.toJson(map);
        // apply queues the disk write asynchronously, unlike the commit used by the other setters,
        // but the new value is visible to getLocalAccounts at once.
        share.edit().putString(ACCOUNT_LIST, json).apply();
    }

    // 广告
    public void saveAdJson(String url, String json) {
        // The key is the url with the suffix AdJson, so url "home" gives key "homeAdJson";
        // getAdJson must be given the same url to find it.
        share.edit().putString(url + "AdJson", json).commit();
    }

    public String getAdJson(String url) {
        return share.getString(url + "AdJson", "");
    }

    public String getHomeDialogAdShowtime() {
        return share.getString(HOME_DIALOG_AD_SHOWTIME, "");
    }

    public void saveHomeDialogAdShowtime(String showtime) {
        share.edit().putString(HOME_DIALOG_AD_SHOWTIME, showtime).commit();
    }

    public String getHomeDialogAdUrl() {
        return share.getString(HOME_DIALOG_AD_URL, "");
    }

    public void saveHomeDialogAdUrl(String url) {
        share.edit().putString(HOME_DIALOG_AD_URL, url).commit();
    }

    public String getListAdShowtime() {
        return share.getString(LIST_AD_SHOWTIME, "");
    }

    public void saveListAdShowtime(String showtime) {
        share.edit().putString(LIST_AD_SHOWTIME, showtime).commit();
    }

    public String getListAdUrl() {
        return share.getString(LIST_AD_URL, "");
    }

    public void saveListAdUrl(String url) {
        share.edit().putString(LIST_AD_URL, url).commit();
    }

    public void saveCurrentAdIndex(int index, int adCirclePosition) {
        SharedPreferences.Editor editor = share.edit();
        // Each index gets its own key, so index 2 is stored under "adIndex2" and does not
        // overwrite other indexes.
        editor.putInt("adIndex" + index, adCirclePosition).commit();
    }

    public int getLastAdIndex(int index) {
        // -1 when nothing was saved for this index, which tells that case apart from a saved
        // position 0.
        return share.getInt("adIndex" + index, -1);
    }

    public void saveCurrentAdVersion(int index, long version) {
        SharedPreferences.Editor editor = share.edit();
        // Same per-index key scheme as the ad index, using the prefix adVersion.
        editor.putLong("adVersion" + index, version).commit();
    }

    public long getAdVersion(int index) {
        // -1 when no version was saved for this index.
        return share.getLong("adVersion" + index, -1);
    }

    /**
     * Stored under AD_USER_INFO, a different key from the one saveUserInfoJson uses.
     */
    public void saveUserInfo(String data) {
        share.edit().putString(AD_USER_INFO, data).commit();
    }

    public String getUserInfo() {
        return share.getString(AD_USER_INFO, "");
    }

    public void saveUserTel(String tel) {
        share.edit().putString(USER_TEL, tel).commit();
    }

    public String getUserTel() {
        return share.getString(USER_TEL, "");
    }

    public void saveTestApiHost(boolean isTest) {
        // true marks the test host as selected; isTestApiHost reads false until this is called
        // with true.
        share.edit().putBoolean(API_HOST, isTest).commit();
    }

    public boolean isTestApiHost() {
        return share.getBoolean(API_HOST, false);
    }

    public void saveUserOrgId(String id) {
        share.edit().putString(AD_USER_ORG_ID, id).commit();
    }

    public String getUserOrgId() {
        return share.getString(AD_USER_ORG_ID, "");
    }

    /**
     * 保存用户登录信息
     */
    public void saveUserInfoJson(String data) {
        // Null and empty input are both stored as an empty string, so the key is written rather
        // than removed.
        if (TextUtils.isEmpty(data))
            data = "";
        share.edit().putString(USER_INFO_JSON, data).commit();
    }

    /**
     * 获取用户登录信息
     */
    public String getUserInfoJson() {
        return share.getString(USER_INFO_JSON, "");
    }

    /**
     * 保存通知声音
     */
    public void saveNoticeSound(@NonNull String sound) {
        share.edit().putString(KEY_NOTICE_SOUND_KEY, sound).commit();
    }

    /**
     * 获取通知声音
     */
    public String getNoticeSound() {
        // Returns "default.wav" when no sound has been saved.
        return share.getString(KEY_NOTICE_SOUND_KEY, "default.wav");
    }

    /**
     * Private key, read and written only by the two login time methods below.
     */
    private static final String LOGIN_TIME = "login_time";
    /**
     * 保存最后一次登录时间
     */
    public void saveLoginTime(long time) {
        share.edit().putLong(LOGIN_TIME, time).commit();
    }

    /**
     * 获取最后一次登录时间
     */
    public long getLoginTime() {
        // 0 when no login time has been saved.
        return share.getLong(LOGIN_TIME, 0);
    }
}
