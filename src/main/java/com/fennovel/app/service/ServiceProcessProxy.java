package com.fennovel.app.service;

import android.content.Context;

import com.fennovel.app.MainApplication;
import com.fennovel.app.common.C;
import com.fennovel.app.common.DateToStringUtils;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.common.ZipUtils;
import com.fennovel.app.entitys.AlarmInfo;
import com.fennovel.app.entitys.AlarmReceiveEntity;
import com.fennovel.app.entitys.Configure;
import com.fennovel.app.entitys.DevListData;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.DeviceDetail;
import com.fennovel.app.entitys.DeviceInfo;
import com.fennovel.app.entitys.DeviceInfoDetail;
import com.fennovel.app.entitys.DeviceLocation;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.Segment;
import com.fennovel.app.entitys.TraceInfo;
import com.fennovel.app.protocol.ConnectServiceImpl;
import com.fennovel.app.protocol.TObserver;
import com.fennovel.app.utils.Constant;
import com.fennovel.httpcrypt.utils.HttpCrypto;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * Sends a named server call and posts its reply on EventBus.
 * <p>
 * {@code Method(name, args...)} looks the name up in {@link #APIS} (parameter names in
 * argument order, reply type), builds the parameters {@code ver, method=name, <named args>,
 * timestamp, accessToken, sign}, and GETs {@code Constant.API_HOST + "/api?" + query} through
 * ConnectServiceImpl with a TObserver (which logs in again silently on code 405 and then has the
 * call sent again). The reply is posted as an EventBusModel:
 * <ul>
 * <li>flag: C.message.getSuccessFlag(name) for any JSON reply, whatever its code, and for a lost
 * session;
 * getFailureFlag(name) when the call fails or the reply is not JSON;</li>
 * <li>caller: simple class name + "." + method of the frame that called Method (screens compare
 * it, e.g. "ListItemFragmentAll.getNetData");</li>
 * <li>cls: the reply type of the name (a PackageModel type, never null);</li>
 * <li>json: the reply packed with ZipUtils.compress (EventBusModel unpacks it). A failure carries
 * {"code":-1,"msg":...} packed the same way, so getCode() gives -1. When the session cannot be
 * restored (the silent login is refused) the success flag carries the plain "relogin_erro", so
 * that the screen's own reading of the reply (getCode/getData) sends the user to the login
 * screen;</li>
 * <li>msg: the error text of a failure (for logs).</li>
 * <li>params: on a reply, the parameters of the request it answers (e.g. its groupId).</li>
 * </ul>
 */
public class ServiceProcessProxy {
    private static final String TAG = "ServiceProcessProxy";
    /** Sent as json when the session is gone for good (see EventBusModel.decode). */
    public static final String RELOGIN_ERROR = "relogin_erro";
    /** The message TObserver gives when its silent login is refused. */
    private static final String RELOGIN_REFUSED = "login faile !";

    /** One call: parameter names in argument order, reply type. */
    static final class Api {
        /**
         * Must follow the argument order Method's callers use. A name with no argument is sent as
         * "".
         */
        final String[] names;
        final Type type;

        Api(Type type, String... names) {
            this.names = names;
            this.type = type;
        }
    }

    /**
     * PLAIN is used where the reply's data is not read; STRING is used where the data is a string.
     */
    private static final Type PLAIN = new TypeToken<PackageModel>() {
    }.getType();
    private static final Type STRING = new TypeToken<PackageModel<String>>() {
    }.getType();

    /** The request table: name → {parameter names, reply type}. */
    static final Map<String, Api> APIS = new HashMap<String, Api>();

    static {
        // user
        api("reg_login", PLAIN, "account", "password", "userId");
        api("updateUserPwd", PLAIN, "account", "newPassword", "oldPassword");
        api("reg_setPassword", PLAIN, "phone", "password");
        api("reg_resetPassWord", PLAIN, "phone", "password", "validCode");
        api("reg_resetPasswordForEmailUser", PLAIN, "account", "password", "validCode");
        api("reg_Logout", PLAIN, "userId");
        // This call takes only the common parameters.
        api("GetDesUserInfo", STRING);
        api("push_haiwei", PLAIN, "userId", "token");
        // settings
        api("GetConfigure", new TypeToken<PackageModel<Configure>>() {
        }.getType(), "userId");
        api("SetConfigure", PLAIN, "userId", "message", "dayall", "startTime", "endTime", "sound",
                "shock", "language", "timeZones", "isltAuto", "promptTone");
        api("GetAppSet", new TypeToken<PackageModel<ArrayList<AlarmReceiveEntity>>>() {
        }.getType());
        api("set_alarm_tone", PLAIN, "promptTone");
        api("SetAppSet", PLAIN, "id", "alarmConfig");
        api("SetAppSetAll", PLAIN, "alarmConfig");
        // map and devices
        api("GetCarList", new TypeToken<PackageModel<List<Device>>>() {
        }.getType(), "orgId", "latMax", "lngMax", "latMin", "lngMin", "zoom");
        api("GetCarDetail", new TypeToken<PackageModel<DeviceDetail>>() {
        }.getType(), "imei");
        api("GetLocation", new TypeToken<PackageModel<DeviceLocation>>() {
        }.getType(), "userId", "imei", "startTime", "endTime");
        api("GetDeviceinfoDes", STRING, "imei", "validHours");
        api("setAbnormalMovementAlarm_", PLAIN, "imei");
        api("getCarOwnerDetail", new TypeToken<PackageModel<DeviceInfo>>() {
        }.getType(), "imei");
        api("GetDeviceInfo", new TypeToken<PackageModel<DeviceInfoDetail>>() {
        }.getType(), "imei");
        api("UpdateDeviceInfo", PLAIN, "imei", "deviceName", "vehicleNumber", "driverName",
                "driverPhone", "icon", "sim", "vehicleColor", "totalKm");
        api("delete_Device_FIle_By_FileId", PLAIN, "imei", "fileId");
        // device list
        api("GetOrganizeForDevList", new TypeToken<PackageModel<DevListData>>() {
        }.getType(), "status", "orgId", "keyword");
        api("GetDeviceByOrgIdForDevList", new TypeToken<PackageModel<List<Device>>>() {
        }.getType(), "status", "orgId", "groupId", "pageNo");
        // track and alarms
        api("TrackPointByTime", new TypeToken<PackageModel<List<TraceInfo>>>() {
        }.getType(), "imei", "startTime", "endTime", "startIndex");
        api("GetTripList", new TypeToken<PackageModel<List<Segment>>>() {
        }.getType(), "imei", "startTime", "endTime");
        api("GetAlarmList", new TypeToken<PackageModel<List<AlarmInfo>>>() {
        }.getType(), "imei", "pageNo", "pageSize");
    }

    private static void api(String name, Type type, String... names) {
        // A repeated name replaces the earlier entry.
        APIS.put(name, new Api(type, names));
    }

    /**
     * Created only inside getInstance, under the class lock.
     */
    private static ServiceProcessProxy sInstance;

    private ServiceProcessProxy() {
    }

    public static synchronized ServiceProcessProxy getInstance() {
        if (sInstance == null) {
            sInstance = new ServiceProcessProxy();
        }
        return sInstance;
    }

    /**
     * Sends the call {@code name} with its arguments in the table's order (null and missing
     * arguments are sent as ""); the reply arrives as an EventBusModel (see the class comment).
     */
    public void Method(String name, Object... args) {
        // Taken first so the stack still starts in this class; callerOf skips this frame.
        String caller = callerOf(new Throwable().getStackTrace());
        // The name must be a key of APIS. Otherwise api is null and the loop below throws.
        Api api = APIS.get(name);
        Context ctx = MainApplication.getInstance();
        Map<String, String> params = new HashMap<String, String>();
        params.put("ver", "1");
        params.put("method", name);
        for (int i = 0; i < api.names.length; i++) {
            // Arguments beyond the table's names are ignored. Missing or null ones become "".
            Object arg = args != null && i < args.length ? args[i] : null;
            params.put(api.names[i], arg == null ? "" : String.valueOf(arg));
        }
        params.put("timestamp", DateToStringUtils.timeStamp2Date(System.currentTimeMillis(), null));
        String token = SharedPre.getInstance(ctx).getToken();
        params.put("accessToken", token == null ? "" : token);
        // The signature covers every parameter put so far, so it must be added last. A parameter
        // added after this line goes out unsigned.
        params.put("sign", HttpCrypto.getInstance(ctx).signTopRequest2(params));
        // false marks the first attempt, which allows one resend after a silent login.
        send(name, caller, api.type, params, false);
    }

    /** "SimpleClass.method" of the first frame outside this class. */
    static String callerOf(StackTraceElement[] stack) {
        // Only this exact class is skipped. A call from an inner class gives something like
        // "ListItemFragmentAll$1.onClick", which will not equal the plain name a screen compares
        // against.
        for (StackTraceElement frame : stack) {
            String cn = frame.getClassName();
            if (cn.equals(ServiceProcessProxy.class.getName())) {
                continue;
            }
            return cn.substring(cn.lastIndexOf('.') + 1) + "." + frame.getMethodName();
        }
        // Reached only on an empty stack.
        return "";
    }

    private void send(final String name, final String caller, final Type type,
                      final Map<String, String> params, final boolean reloaded) {
        Map<String, String> urlMap = new HashMap<String, String>();
        try {
            // A failure while building the query is posted like any other failure, so the caller
            // never sees an exception.
            urlMap.put("url", Constant.API_HOST + "/api" + ConnectServiceImpl.getApi(params));
        } catch (Exception e) {
            postFailure(name, caller, type, String.valueOf(e));
            return;
        }
        // TObserver keeps params so it can hand them back through reload after logging in again.
        ConnectServiceImpl.DynamicUrl(urlMap, new TObserver(params) {
            @Override
            public void tNext(String json) {
                // Sending params lets the screen match the reply to its request, for example by
                // groupId.
                postReply(name, caller, type, json, params);
            }

            @Override
            public void onError(Throwable e) {
                LogUtil.e(TAG, name + " failed: " + e);
                // This matches on exact message text, so it must stay equal to TObserver's
                // message.
                if (e != null && RELOGIN_REFUSED.equals(e.getMessage())) {
                    postSessionLost(name, caller, type);
                } else {
                    postFailure(name, caller, type, String.valueOf(e == null ? null : e.getMessage()));
                }
            }

            @Override
            public void reload(Map<String, String> maps) {
                // reloaded is true when this request has already followed one silent login.
                if (reloaded) {
                    // The new session was refused too: give up rather than loop.
                    postSessionLost(name, caller, type);
                } else {
                    // This resends with TObserver's map, not the original params. true caps the
                    // chain at one resend.
                    send(name, caller, type, maps, true);
                }
            }
        });
    }

    /**
     * cls is set on every post, failures included, so receivers can always rely on it.
     */
    private static EventBusModel model(String flag, String caller, Type type) {
        EventBusModel m = new EventBusModel(flag);
        m.caller = caller;
        m.cls = type;
        return m;
    }

    private static void postReply(String name, String caller, Type type, String json, Map<String, String> params) {
        EventBusModel m = model(C.message.getSuccessFlag(name), caller, type);
        m.params = params;
        try {
            // If packing fails, the reply becomes a failure post. Each request posts exactly once
            // either way.
            m.json = ZipUtils.compress(json);
        } catch (Exception e) {
            postFailure(name, caller, type, String.valueOf(e));
            return;
        }
        EventBus.getDefault().post(m);
    }

    private static void postFailure(String name, String caller, Type type, String error) {
        EventBusModel m = model(C.message.getFailureFlag(name), caller, type);
        m.msg = error;
        String text = LanguageUtil.getInstance().getString("protocol_send_failure_and_error_code");
        // This literal remains if building the JSON throws, so getCode() still reads -1.
        String body = "{\"code\":-1}";
        try {
            body = new JSONObject().put("code", -1).put("msg", text).toString();
        } catch (JSONException ignored) {
        }
        try {
            m.json = ZipUtils.compress(body);
        } catch (Exception e) {
            // The failure is still posted, only without a body.
            m.json = "";
        }
        EventBus.getDefault().post(m);
    }

    private static void postSessionLost(String name, String caller, Type type) {
        // This uses the success flag and an unpacked marker instead of a packed reply (see
        // RELOGIN_ERROR).
        EventBusModel m = model(C.message.getSuccessFlag(name), caller, type);
        m.msg = RELOGIN_ERROR;
        m.json = RELOGIN_ERROR;
        EventBus.getDefault().post(m);
    }
}
