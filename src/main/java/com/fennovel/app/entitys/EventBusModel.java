/*
 * Message object passed on an event bus. It serves both as a plain signal identified by type, tag
 * or flag and as a server reply whose compressed body sits in json. For replies, getCode, getData
 * and getMsg each call decode first. decode handles the relogin reply by sending the user to the
 * login screen; otherwise it decompresses json once before the caller parses it with org.json, and
 * getData then maps it with Gson into a PackageModel.
 */
package com.fennovel.app.entitys;

import android.content.Intent;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fennovel.app.MainApplication;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.common.ZipUtils;
import com.fennovel.app.modules.user.LoginActivity;
import com.fennovel.app.service.ServiceProcessProxy;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventBusModel<T> {
    public static final int TYPE_NOTIFICATION = 1; //推送通知
    public static final int TYPE_INFO_CENTER = 2; //消息中心
    public static final int TYPE_WARRING = 3; //报警推送
    public static final int TYPE_WARRING_CLOSE = 4; //关闭报警声音
    public static final int TYPE_SOUND = 5; //开启报警声音
    public static final int TYPE_SORT = 6;//从排序界面返回更新满返回刷新设备列表
    public static final int TYPE_REFRESH_DATE = 7;//消息中心删除后刷新消息记录数量

    public String tag;
    public Object event;
    public int type;
    public String json;
    /**
     * Target type for Gson. getData keeps a caller-set value only for a code-0 reply whose data is
     * a non-empty object or array, and overwrites it in every other case.
     */
    public Type cls;
    public T data;
    public String msg;
    public String caller;
    public String flag;
    /** The parameters of the request that a ServiceProcessProxy reply answers. */
    public Map<String, String> params;
    /**
     * Set after the first successful decompression so that repeated getter calls skip it. If
     * decompression throws, the flag stays false and the next call tries again.
     */
    private boolean isDecode = false;

    public EventBusModel(String tag, Object event) {
        super();
        flag = "";
        this.tag = tag;
        this.event = event;
    }

    public EventBusModel(int type) {
        this.type = type;
    }

    public EventBusModel() {

    }

    public EventBusModel(String flag) {
        this.flag = flag;
    }


    private void decode() {
        // On the relogin reply it shows the session-expired toast, turns off auto login, starts
        // the login screen in a fresh task and exits the app. It then returns with json left as it
        // was.
        if (ServiceProcessProxy.RELOGIN_ERROR.equals(json)) {
            ToastUtil.showToast(MainApplication.getInstance(), LanguageUtil.getInstance().getString("protocol_session_overdue"), Toast.LENGTH_LONG);
            SharedPre.getInstance(MainApplication.getInstance()).saveAutoLogin(false);
            //跳转到登陆界面.
            Intent intent = new Intent(MainApplication.getInstance(), LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            MainApplication.getInstance().startActivity(intent);
            MainApplication.getInstance().exit();
            return;
        }
        try {
            if (!isDecode) {
                json = ZipUtils.uncompress(json);
                isDecode = true;
                LogUtil.e("Api", String.format("response长度：%d  %s", json.length(), json));
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getCode() {
        decode();
        int code = -1;
        try {
            JSONObject jsonObject = new JSONObject(json);
            // optInt gives 0 when code is missing, so -1 comes only from unparseable text or an
            // explicit -1.
            code = jsonObject.optInt("code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return code;
    }

    public PackageModel getData() {
        decode();
        int code = -1;
        int dataSize = 0;
        boolean isDataStr = false;
        boolean isDataLong = false;
        Object data = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            code = jsonObject.optInt("code");
            // get throws when data is absent. Since code was already read, such a reply counts as
            // empty and is parsed as a raw PackageModel.
            data = jsonObject.get("data");
            if (data instanceof JSONObject) {
                JSONObject dataObj = (JSONObject) data;
                dataSize = dataObj.length();
            } else if (data instanceof JSONArray) {
                JSONArray dataArr = (JSONArray) data;
                dataSize = dataArr.length();
            } else if (data instanceof String) {
                isDataStr = true;
                dataSize = ((String) data).length();
            } else if (data instanceof Long) {
                isDataLong = true;
                dataSize = String.valueOf(data).length();
            } else if (data != JSONObject.NULL) {
                // Any other number or a boolean is read as its text; a JSON null counts as empty.
                isDataStr = true;
                dataSize = String.valueOf(data).length();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (code == -1) {
            return null;
        }

        // Type choice, for example: {"code":0,"data":"ok"} becomes PackageModel<String>, and
        // {"code":0,"data":[]} becomes a raw PackageModel with isNullRecord true. A code-0 reply
        // with a non-empty object uses the caller's cls.
        if (isDataStr) {
            cls = new TypeToken<PackageModel<String>>() {
            }.getType();
        } else if (isDataLong) {
            cls = new TypeToken<PackageModel<Long>>() {
            }.getType();
        } else if (code == 0 && dataSize != 0) {
            //cls keeps the type set by the caller
        } else {
            cls = new TypeToken<PackageModel>() {
            }.getType();
        }
        PackageModel packageModel = new Gson().fromJson(json, cls);
        // The server's msg is replaced by the text that RetCode maps to the code.
        packageModel.msg = RetCode.getCodeMsg(MainApplication.getInstance(), packageModel.code);
        packageModel.isNullRecord = false;
        if (dataSize == 0) {
            packageModel.isNullRecord = true;
        }

        return packageModel;
    }

    public String getMsg() {
        decode();
        String msg = "";
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
            // getString throws when msg is absent, which leaves the empty default.
            msg = jsonObject.getString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.i("getMsg " + msg);
        return msg;
    }

}
