// Stands in for the fleet server (stand-in): the GPS fleet platform the app talks to. A small JDK
// HTTP server on 127.0.0.1 that follows the app's wire protocol (GET /api?ver&method&...&timestamp
// &accessToken&sign, JSON {code,msg,data,dataTotalRows}) and computes every answer from
// fleet-data.json and the request. Not the real server; for tests and the start command.
package com.fennovel.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class FleetServer {

    // ---- reply codes (the app's RetCode turns them into texts) ----
    static final int OK = 0;
    static final int SIGN_ERROR = 1;
    static final int WRONG_PASSWORD = 2;
    static final int BAD_ARGUMENT = 3;
    static final int NOT_FOUND = 4;
    static final int NO_PERMISSION = 6;
    static final int TRIAL_NO_RIGHT = 8;
    static final int UNKNOWN_METHOD = 9;
    static final int TOKEN_EXPIRED = 405;
    static final int SERVER_ERROR = 500;

    static final String TRIAL_USER_TYPE = "4";

    /** One API method: computes the reply of a call. */
    interface Handler {
        Reply handle(Call c);
    }

    static final class Api {
        final Handler handler;
        final boolean needsLogin;

        Api(Handler handler, boolean needsLogin) {
            this.handler = handler;
            this.needsLogin = needsLogin;
        }
    }

    /** A request: its parameters, the logged-in user (for methods needing one) and the base URL. */
    static final class Call {
        Map<String, String> p;
        FleetData.User user;
        String token;
        String base;

        /** The first parameter present among the names, trimmed; "" when none is. */
        String arg(String... names) {
            for (String n : names) {
                String v = p.get(n);
                if (v != null)
                    return v.trim();
            }
            return "";
        }
    }

    static final class Reply {
        int code;
        String msg;
        JsonElement data;
        String rows;

        Reply(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        Reply data(JsonElement d) {
            data = d;
            return this;
        }

        Reply rows(int n) {
            rows = String.valueOf(n);
            return this;
        }
    }

    private static Reply ok() {
        return new Reply(OK, "success");
    }

    private static Reply err(int code, String msg) {
        return new Reply(code, msg);
    }

    private final Gson mGson = new GsonBuilder().disableHtmlEscaping().create();
    private final FleetData mData;
    private final FleetCrypto mDes;
    private final Map<String, Api> mApis = new LinkedHashMap<>();
    private final Map<String, String> mTokens = new HashMap<>();     // token -> user id
    private final Set<String> mExpired = new HashSet<>();
    private final Map<String, Map<String, String>> mConfigures = new HashMap<>();   // user id -> configure
    private final Map<String, Map<String, String>> mAlarmReceive = new HashMap<>(); // user id -> type id -> "1"/"0"
    private final Map<String, String> mPushTokens = new HashMap<>();
    private final SecureRandom mRandom = new SecureRandom();
    private HttpServer mHttp;
    private ExecutorService mExecutor;

    private FleetServer(FleetData data) {
        mData = data;
        mDes = new FleetCrypto(data.desKey);
        // the dispatch table: method name -> handler
        api("reg_login", false, this::login);
        api("login", false, this::login); // TObserver's silent re-login after a 405
        api("reg_Logout", false, this::logout);
        api("reg_setPassword", false, this::registerPassword);
        api("reg_resetPassWord", false, this::resetPassword);
        api("reg_resetPasswordForEmailUser", false, this::resetPassword);
        api("updateUserPwd", true, this::updateUserPwd);
        api("GetDesUserInfo", true, this::getDesUserInfo);
        api("push_haiwei", true, this::pushToken);
        api("GetConfigure", true, this::getConfigure);
        api("SetConfigure", true, this::setConfigure);
        api("set_alarm_tone", true, this::setAlarmTone);
        api("GetAppSet", true, this::getAppSet);
        api("SetAppSet", true, this::setAppSet);
        api("SetAppSetAll", true, this::setAppSetAll);
        api("GetCarList", true, this::getCarList);
        api("GetCarDetail", true, this::getCarDetail);
        api("GetLocation", true, this::getLocation);
        api("GetDeviceinfoDes", true, this::getDeviceinfoDes);
        api("setAbnormalMovementAlarm_", true, this::setMovementAlarm);
        api("getCarOwnerDetail", true, this::getCarOwnerDetail);
        api("delete_Device_FIle_By_FileId", true, this::deleteFile);
        api("GetOrganizeForDevList", true, this::getOrganizeForDevList);
        api("GetDeviceByOrgIdForDevList", true, this::getDeviceByOrgIdForDevList);
        api("TrackPointByTime", true, this::trackPointByTime);
        api("GetTripList", true, this::getTripList);
        api("GetDeviceInfo", true, this::getDeviceInfo);
        api("UpdateDeviceInfo", true, this::updateDeviceInfo);
        api("GetAlarmList", true, this::getAlarmList);
    }

    private void api(String name, boolean needsLogin, Handler h) {
        mApis.put(name, new Api(h, needsLogin));
    }

    // ------------------------------------------------------------------ public API

    /** Starts a server on 127.0.0.1:port (0 = a free port) with the data of fleet-data.json. */
    public static FleetServer start(int port) throws IOException {
        FleetServer s = new FleetServer(FleetData.load());
        s.mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.mExecutor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "fleet-server");
            t.setDaemon(true);
            return t;
        });
        s.mHttp.setExecutor(s.mExecutor);
        s.mHttp.createContext("/", s::serve);
        s.mHttp.start();
        return s;
    }

    public int getPort() {
        return mHttp.getAddress().getPort();
    }

    public void stop() {
        mHttp.stop(0);
        mExecutor.shutdownNow();
    }

    /** Every token issued so far answers 405 from now on (a new login issues a fresh one). */
    public synchronized void expireAllTokens() {
        mExpired.addAll(mTokens.keySet());
        mTokens.clear();
    }

    /** Changes an account's password, as another client of the account would. */
    public synchronized void setPassword(String account, String password) {
        mData.userByAccount(account).password = FleetCrypto.md5(password);
    }

    /** Makes the update check offer this version (e.g. "124", "1.2.4"). */
    public synchronized void setLatestVersion(String versionCode, String versionNo) {
        mData.update.versionCode = versionCode;
        mData.update.versionNo = versionNo;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0].trim()) : 8080;
        FleetServer s = start(port);
        System.out.println("FleetServer listening on http://127.0.0.1:" + s.getPort());
    }

    // ------------------------------------------------------------------ HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + getPort());
            if (path.equals("/api") || path.equals("/api/")) {
                send(ex, 200, "application/json;charset=utf-8", apiCall(q, base).getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("/custTree")) {
                send(ex, 200, "text/html;charset=utf-8", custTree(q).getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("/question")) {
                send(ex, 200, "text/html;charset=utf-8", questionPage().getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("detectUpdate")) {
                send(ex, 200, "application/json;charset=utf-8", detectUpdate(q, base).getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith(".apk")) {
                send(ex, 200, "application/vnd.android.package-archive", apk());
            } else if (path.endsWith("appLanguage")) {
                send(ex, 200, "application/json;charset=utf-8",
                        "{\"code\":1,\"msg\":\"no language pack\",\"hash\":\"\"}".getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("/track/share")) {
                send(ex, 200, "text/html;charset=utf-8", sharePage(q).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/files/") && path.endsWith(".png")) {
                byte[] png = filePng(path.substring("/files/".length(), path.length() - 4));
                if (png == null)
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else
                    send(ex, 200, "image/png", png);
            } else if (path.endsWith(".png")) {
                send(ex, 200, "image/png", iconPng(path.substring(path.lastIndexOf('/') + 1)));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    static Map<String, String> parseQuery(String raw) throws UnsupportedEncodingException {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null)
            return q;
        for (String part : raw.split("&")) {
            if (part.isEmpty())
                continue;
            int i = part.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? part : part.substring(0, i), "UTF-8");
            String v = i < 0 ? "" : URLDecoder.decode(part.substring(i + 1), "UTF-8");
            q.put(k, v);
        }
        return q;
    }

    private synchronized String apiCall(Map<String, String> q, String base) {
        Reply r;
        String sign = q.get("sign");
        if (sign == null || !sign.equalsIgnoreCase(FleetCrypto.sign(q))) {
            r = err(SIGN_ERROR, "sign error");
        } else {
            Api api = mApis.get(q.get("method"));
            if (api == null) {
                r = err(UNKNOWN_METHOD, "unknown method " + q.get("method"));
            } else {
                Call c = new Call();
                c.p = q;
                c.base = base;
                c.token = q.get("accessToken");
                c.user = userOf(c.token);
                if (api.needsLogin && c.user == null) {
                    r = err(TOKEN_EXPIRED, "session expired, please log in again");
                } else {
                    try {
                        r = api.handler.handle(c);
                    } catch (RuntimeException e) {
                        r = err(SERVER_ERROR, "server error: " + e);
                    }
                }
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("code", r.code);
        o.addProperty("msg", r.msg);
        if (r.data != null && !r.data.isJsonNull())
            o.add("data", r.data);
        if (r.rows != null)
            o.addProperty("dataTotalRows", r.rows);
        return mGson.toJson(o);
    }

    private FleetData.User userOf(String token) {
        if (token == null || token.isEmpty() || mExpired.contains(token))
            return null;
        String id = mTokens.get(token);
        return id == null ? null : mData.userById(id);
    }

    private String newToken(FleetData.User u) {
        byte[] b = new byte[16];
        mRandom.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b)
            sb.append(String.format("%02x", x & 0xff));
        mTokens.put(sb.toString(), u.id);
        return sb.toString();
    }

    private static boolean isTrial(FleetData.User u) {
        return TRIAL_USER_TYPE.equals(u.userType);
    }

    // ------------------------------------------------------------------ account

    private Reply login(Call c) {
        String account = mDes.decrypt(c.arg("account"));
        String md5 = mDes.decrypt(c.arg("password"));
        FleetData.User u = account == null ? null : mData.userByAccount(account);
        if (u == null || md5 == null || !md5.equalsIgnoreCase(u.password))
            return err(WRONG_PASSWORD, "Wrong account or password");
        String token = newToken(u);
        JsonObject d = new JsonObject();
        d.addProperty("accessToken", token);
        d.addProperty("orderFlag", u.orderFlag);
        d.add("userInfo", userInfo(u, token));
        return ok().data(d);
    }

    private JsonObject userInfo(FleetData.User u, String token) {
        FleetData.Org org = mData.org(u.orgId);
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("name", u.name);
        o.addProperty("loginUser", u.account);
        o.addProperty("email", nz(u.email));
        o.addProperty("language", nz(u.language));
        o.addProperty("userTel", nz(u.userTel));
        o.addProperty("timeZones", nz(u.timeZones));
        o.addProperty("userType", u.userType);
        o.addProperty("parentFlag", u.parentFlag);
        o.addProperty("companyName", nz(u.companyName));
        o.addProperty("loginToken", token);
        o.addProperty("orgId", u.orgId);
        o.addProperty("orgName", org == null ? "" : org.name);
        return o;
    }

    private Reply logout(Call c) {
        if (c.token != null)
            mTokens.remove(c.token);
        return ok();
    }

    private static boolean isMd5Hex(String s) {
        return s != null && s.matches("[0-9a-fA-F]{32}");
    }

    private Reply updateUserPwd(Call c) {
        String account = mDes.decrypt(c.arg("account"));
        String newMd5 = mDes.decrypt(c.arg("newPassword"));
        String oldMd5 = mDes.decrypt(c.arg("oldPassword"));
        if (account == null || !account.equalsIgnoreCase(c.user.account))
            return err(NO_PERMISSION, "Not your account");
        if (isTrial(c.user))
            return err(TRIAL_NO_RIGHT, "A trial account may not change the password");
        if (!isMd5Hex(newMd5) || oldMd5 == null)
            return err(BAD_ARGUMENT, "Bad password");
        if (!oldMd5.equalsIgnoreCase(c.user.password))
            return err(WRONG_PASSWORD, "The old password is wrong");
        c.user.password = newMd5.toLowerCase(Locale.US);
        return ok();
    }

    private static String checkPlainPassword(String pwd) {
        if (pwd.length() < 6)
            return "The password needs at least 6 characters";
        return null;
    }

    /** Registration: a new account (phone) with its password, in the org for registered users. */
    private Reply registerPassword(Call c) {
        String phone = c.arg("phone");
        String pwd = c.arg("password");
        if (phone.isEmpty())
            return err(BAD_ARGUMENT, "No account");
        String bad = checkPlainPassword(pwd);
        if (bad != null)
            return err(BAD_ARGUMENT, bad);
        if (mData.userByAccount(phone) != null)
            return err(BAD_ARGUMENT, "The account already exists");
        FleetData.User u = new FleetData.User();
        int max = 1000;
        for (FleetData.User x : mData.users)
            max = Math.max(max, Integer.parseInt(x.id));
        u.id = String.valueOf(max + 1);
        u.account = phone;
        u.password = FleetCrypto.md5(pwd);
        u.name = phone;
        u.companyName = "";
        u.orgId = mData.registerOrgId;
        u.userType = "3";
        u.parentFlag = "0";
        u.userTel = phone.matches("\\d+") ? phone : "";
        u.email = phone.contains("@") ? phone : "";
        u.language = "en";
        u.timeZones = "8";
        u.orderFlag = false;
        mData.users.add(u);
        return ok();
    }

    /** Forgotten password: a verification code, when one is sent, must be the one the SMS gave. */
    private Reply resetPassword(Call c) {
        String account = c.arg("phone", "account");
        String pwd = c.arg("password");
        String code = c.arg("validCode");
        FleetData.User u = mData.userByAccount(account);
        if (u == null)
            return err(NOT_FOUND, "No such account");
        if (!code.isEmpty() && !code.equals(mData.smsCode))
            return err(BAD_ARGUMENT, "Wrong verification code");
        if (isTrial(u))
            return err(TRIAL_NO_RIGHT, "A trial account may not change the password");
        String bad = checkPlainPassword(pwd);
        if (bad != null)
            return err(BAD_ARGUMENT, bad);
        u.password = FleetCrypto.md5(pwd);
        return ok();
    }

    private Reply getDesUserInfo(Call c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.user.id);
        o.addProperty("loginUser", c.user.account);
        o.addProperty("name", c.user.name);
        o.addProperty("orgId", c.user.orgId);
        o.addProperty("userType", c.user.userType);
        return ok().data(new JsonPrimitive(mDes.encrypt(mGson.toJson(o))));
    }

    private Reply pushToken(Call c) {
        String t = c.arg("token");
        if (t.isEmpty())
            return err(BAD_ARGUMENT, "No push token");
        mPushTokens.put(c.user.id, t);
        return ok();
    }

    // ------------------------------------------------------------------ settings

    private Map<String, String> configure(FleetData.User u) {
        Map<String, String> m = mConfigures.get(u.id);
        if (m == null) {
            m = mData.configureOf(u.id);
            mConfigures.put(u.id, m);
        }
        return m;
    }

    private Reply checkUserId(Call c) {
        String id = c.arg("userId");
        if (!id.isEmpty() && !id.equals(c.user.id))
            return err(NO_PERMISSION, "Not your settings");
        return null;
    }

    private Reply getConfigure(Call c) {
        Reply bad = checkUserId(c);
        if (bad != null)
            return bad;
        JsonObject o = new JsonObject();
        for (Map.Entry<String, String> e : configure(c.user).entrySet())
            o.addProperty(e.getKey(), e.getValue());
        return ok().data(o);
    }

    private static final String[] CONFIG_FLAGS = {"message", "dayall", "sound", "shock", "isltAuto"};

    private Reply setConfigure(Call c) {
        Reply bad = checkUserId(c);
        if (bad != null)
            return bad;
        Map<String, String> next = new LinkedHashMap<>(configure(c.user));
        for (String k : next.keySet().toArray(new String[0])) {
            if (c.p.containsKey(k))
                next.put(k, c.arg(k));
        }
        for (String k : CONFIG_FLAGS)
            if (!next.get(k).matches("[01]?"))
                return err(BAD_ARGUMENT, "Bad value of " + k);
        for (String k : new String[]{"startTime", "endTime"})
            if (!next.get(k).matches("([01]\\d|2[0-3]):[0-5]\\d"))
                return err(BAD_ARGUMENT, "Bad time " + next.get(k));
        mConfigures.put(c.user.id, next);
        return ok();
    }

    private Reply setAlarmTone(Call c) {
        if (!c.p.containsKey("promptTone"))
            return err(BAD_ARGUMENT, "No tone");
        configure(c.user).put("promptTone", c.arg("promptTone"));
        return ok();
    }

    private Map<String, String> alarmReceive(FleetData.User u) {
        Map<String, String> m = mAlarmReceive.get(u.id);
        if (m == null) {
            m = new LinkedHashMap<>();
            Map<String, String> preset = mData.alarmReceive == null ? null : mData.alarmReceive.get(u.id);
            for (FleetData.AlarmType t : mData.alarmTypes)
                m.put(t.id, preset != null && preset.containsKey(t.id) ? preset.get(t.id) : "1");
            mAlarmReceive.put(u.id, m);
        }
        return m;
    }

    private Reply getAppSet(Call c) {
        Map<String, String> m = alarmReceive(c.user);
        JsonArray a = new JsonArray();
        for (FleetData.AlarmType t : mData.alarmTypes) {
            JsonObject o = new JsonObject();
            o.addProperty("id", t.id);
            o.addProperty("alarmType", t.alarmType);
            o.addProperty("alarmName", t.alarmName);
            o.addProperty("alarmConfig", m.get(t.id));
            o.addProperty("flag", m.get(t.id));
            a.add(o);
        }
        return ok().data(a).rows(a.size());
    }

    private Reply setAppSet(Call c) {
        String id = c.arg("id");
        String v = c.arg("alarmConfig");
        Map<String, String> m = alarmReceive(c.user);
        if (!m.containsKey(id))
            return err(NOT_FOUND, "No such alarm type");
        if (!v.matches("[01]"))
            return err(BAD_ARGUMENT, "Bad value");
        m.put(id, v);
        return ok();
    }

    private Reply setAppSetAll(Call c) {
        String v = c.arg("alarmConfig");
        if (!v.matches("[01]"))
            return err(BAD_ARGUMENT, "Bad value");
        Map<String, String> m = alarmReceive(c.user);
        for (String k : m.keySet())
            m.put(k, v);
        return ok();
    }

    // ------------------------------------------------------------------ devices: common

    /** The device when the user may see it (its org is in the user's org tree), else null. */
    private FleetData.Dev device(Call c, String imei) {
        FleetData.Dev d = mData.device(imei);
        if (d == null || !mData.inTree(c.user.orgId, d.orgId))
            return null;
        return d;
    }

    /** The org the call asks for ("" = the user's own), or null when it is outside the user's tree. */
    private String scopeOrg(Call c, String orgId) {
        if (orgId.isEmpty() || "null".equals(orgId))
            return c.user.orgId;
        return mData.inTree(c.user.orgId, orgId) ? orgId : null;
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static String coord(double v) {
        return String.format(Locale.US, "%.6f", v);
    }

    private String orgName(FleetData.Dev d) {
        FleetData.Org o = mData.org(d.orgId);
        return o == null ? "" : o.name;
    }

    private String orgAccount(FleetData.Dev d) {
        FleetData.Org o = mData.org(d.orgId);
        return o == null ? "" : nz(o.account);
    }

    private static String nameAndPlate(FleetData.Dev d) {
        String n = nz(d.deviceName), p = nz(d.vehicleNumber);
        if (n.isEmpty())
            return "";
        return p.isEmpty() ? n : n + "-" + p;
    }

    private static String posType(FleetData.Dev d) {
        return "WIRELESS".equals(d.equipType) ? "LBS" : "GPS";
    }

    /** Idle time in ms (static: since it stopped; offline: since the last report), "" while moving. */
    private static String idle(FleetData.Dev d) {
        if (!d.hasPosition() || "running".equals(d.state))
            return "";
        long now = System.currentTimeMillis();
        long since = d.online() ? d.stoppedSince : d.lastSeen;
        return String.valueOf(Math.max(0, now - since));
    }

    private static String lastFixTime(FleetData.Dev d) {
        return d.track.isEmpty() ? (d.lastSeen > 0 ? FleetData.time(d.lastSeen) : "")
                : FleetData.time(d.track.get(d.track.size() - 1).t);
    }

    private static String speed(FleetData.Dev d) {
        return String.valueOf((int) Math.round(d.curSpeed));
    }

    private static boolean mediaDevice(FleetData.Dev d) {
        return "V50+".equals(d.mcType);
    }

    private static long expiryMs(FleetData.Dev d) {
        String e = nz(d.expiration);
        if (e.matches("-?\\d{1,5}"))
            return System.currentTimeMillis() + Long.parseLong(e) * 24 * 3600 * 1000L;
        long t = FleetData.parseTime(e);
        return t;
    }

    private static String expiration(FleetData.Dev d) {
        long t = expiryMs(d);
        return t < 0 ? "" : new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(t));
    }

    private static String surplusDays(FleetData.Dev d) {
        long t = expiryMs(d);
        if (t < 0)
            return "";
        return String.valueOf(Math.max(0, (t - System.currentTimeMillis()) / (24 * 3600 * 1000L)));
    }

    private static String numberOr0(String s) {
        return s == null || !s.matches("\\d+(\\.\\d+)?") ? "0" : s;
    }

    /** A Device (entitys/Device.java) of the lists and the map. */
    private JsonObject deviceJson(FleetData.Dev d) {
        JsonObject o = new JsonObject();
        o.addProperty("imei", d.imei);
        o.addProperty("orgName", orgName(d));
        o.addProperty("icon", nz(d.icon));
        o.addProperty("consoleFlag", d.activated() ? "1" : "0");
        o.addProperty("time", idle(d));
        o.addProperty("deviceName", nz(d.deviceName));
        o.addProperty("driverName", nz(d.driverName));
        o.addProperty("vehicleNumber", nz(d.vehicleNumber));
        o.addProperty("status", d.status());
        o.addProperty("posType", d.hasPosition() ? posType(d) : "");
        o.addProperty("speedType", "0");
        o.addProperty("mcType", nz(d.mcType));
        o.addProperty("isSetTime", "1");
        o.addProperty("lat", d.hasPosition() ? coord(d.curLat) : "");
        o.addProperty("lng", d.hasPosition() ? coord(d.curLng) : "");
        o.addProperty("tripFlag", d.activated() ? "1" : "0");
        o.addProperty("activationFlag", d.activated() ? "1" : "0");
        o.addProperty("expireFlag", d.expired() ? "0" : "1");
        o.addProperty("carOwnerNameCarPlateNumber", nameAndPlate(d));
        o.addProperty("rmonFlag", mediaDevice(d));
        o.addProperty("rvcFlag", mediaDevice(d));
        o.addProperty("photoFlag", mediaDevice(d));
        o.addProperty("cameraFlag", mediaDevice(d));
        o.addProperty("videoFlag", mediaDevice(d));
        o.addProperty("direction", String.valueOf(d.curDir));
        o.addProperty("account", orgAccount(d));
        o.addProperty("recordFlag", nz(d.recordFlag));
        o.addProperty("locDesc", "");
        o.addProperty("longTimeRecordFlag", "0");
        o.addProperty("isBind", d.activated() ? "1" : "0");
        o.addProperty("shutDownStatus", d.disabled() ? "DISABLE" : "NORMAL");
        o.addProperty("isOBDflag", "0");
        o.addProperty("equipType", nz(d.equipType));
        return o;
    }

    /** A track point: the JSON keys of Track and TraceInfo. */
    private JsonObject pointJson(FleetData.Dev d, FleetData.Point p) {
        JsonObject o = new JsonObject();
        o.addProperty("lat", p.lat);
        o.addProperty("lng", p.lng);
        o.addProperty("gpsTime", FleetData.time(p.t));
        o.addProperty("gpsSpeed", p.speed);
        o.addProperty("direction", p.dir);
        o.addProperty("posType", "GPS");
        o.addProperty("speedType", "0");
        o.addProperty("addr", mData.address(d, p.lat, p.lng));
        return o;
    }

    // ------------------------------------------------------------------ map

    private static double num(String s) {
        try {
            return Double.parseDouble(s);
        } catch (Exception e) {
            return Double.NaN;
        }
    }

    /** GetCarList(orgId, latMax, lngMax, latMin, lngMin, zoom): devices in the map bounds; all when the bounds are 0. */
    private Reply getCarList(Call c) {
        String org = scopeOrg(c, c.arg("orgId"));
        if (org == null)
            return err(NO_PERMISSION, "No permission for this organisation");
        double latMax = num(c.arg("latMax")), lngMax = num(c.arg("lngMax"));
        double latMin = num(c.arg("latMin")), lngMin = num(c.arg("lngMin"));
        List<FleetData.Dev> all = mData.devicesUnder(org);
        // the app asks by its visible area only above 50 devices; up to 50 it expects the whole fleet
        boolean bounded = all.size() > 50
                && !(Double.isNaN(latMax) || Double.isNaN(lngMax) || Double.isNaN(latMin) || Double.isNaN(lngMin))
                && !(latMax == 0 && lngMax == 0 && latMin == 0 && lngMin == 0);
        JsonArray a = new JsonArray();
        for (FleetData.Dev d : all) {
            if (bounded) {
                if (!d.hasPosition())
                    continue;
                if (d.curLat < Math.min(latMin, latMax) || d.curLat > Math.max(latMin, latMax)
                        || d.curLng < Math.min(lngMin, lngMax) || d.curLng > Math.max(lngMin, lngMax))
                    continue;
            }
            a.add(deviceJson(d));
        }
        // dataTotalRows is the number of all the org's devices
        return ok().data(a).rows(all.size());
    }

    /** GetCarDetail(imei): DeviceDetail of the map panel. */
    private Reply getCarDetail(Call c) {
        FleetData.Dev d = device(c, c.arg("imei"));
        if (d == null)
            return err(NOT_FOUND, "Device not found");
        boolean pos = d.hasPosition();
        JsonObject o = new JsonObject();
        o.addProperty("imei", d.imei);
        o.addProperty("equAddr", pos ? mData.address(d, d.curLat, d.curLng) : "");
        o.addProperty("status", d.status());
        o.addProperty("hbTime", d.lastSeen > 0 ? FleetData.time(d.lastSeen) : "");
        o.addProperty("idelTiem", idle(d));
        o.addProperty("gpsTime", lastFixTime(d));
        o.addProperty("consoleFlag", d.activated() ? "1" : "0");
        o.addProperty("acc", "running".equals(d.state) ? "1" : "0");
        o.addProperty("accFlag", nz(d.accFlag));
        o.addProperty("speed", speed(d));
        o.addProperty("gpsNum", d.online() ? "9" : "0");
        o.addProperty("isSetTime", "1");
        o.addProperty("tripFlag", d.activated() ? "1" : "0");
        o.addProperty("speedType", "0");
        o.addProperty("posType", pos ? posType(d) : "");
        o.addProperty("surplusTime", surplusDays(d));
        o.addProperty("deviceName", nz(d.deviceName));
        o.addProperty("activationFlag", d.activated() ? "1" : "0");
        o.addProperty("electQuantity", numberOr0(d.electQuantity));
        o.addProperty("powerStatus", nz(d.powerStatus));
        o.addProperty("mcType", nz(d.mcType));
        o.addProperty("isOBDflag", "0");
        o.addProperty("carOwnerNameCarPlateNumber", nameAndPlate(d));
        o.addProperty("expireFlag", d.expired() ? "0" : "1");
        o.addProperty("rmonFlag", mediaDevice(d));
        o.addProperty("rvcFlag", mediaDevice(d));
        o.addProperty("photoFlag", mediaDevice(d));
        o.addProperty("cameraFlag", mediaDevice(d));
        o.addProperty("videoFlag", mediaDevice(d));
        o.addProperty("recordFlag", nz(d.recordFlag));
        o.addProperty("totalMileage", nz(d.totalKm).isEmpty() ? "0" : d.totalKm);
        return ok().data(o);
    }

    /** GetLocation(userId, imei, startTime, endTime): DeviceLocation; with a time window also its points. */
    private Reply getLocation(Call c) {
        FleetData.Dev d = device(c, c.arg("imei"));
        if (d == null)
            return err(NOT_FOUND, "Device not found");
        if (!d.hasPosition())
            return ok(); // no position yet: no data
        JsonObject o = new JsonObject();
        o.addProperty("imei", d.imei);
        o.addProperty("locDesc", "");
        o.addProperty("addres", mData.address(d, d.curLat, d.curLng));
        o.addProperty("time", lastFixTime(d));
        o.addProperty("icon", nz(d.icon));
        o.addProperty("lat", coord(d.curLat));
        o.addProperty("lng", coord(d.curLng));
        o.addProperty("posType", posType(d));
        o.addProperty("accFlag", nz(d.accFlag));
        o.addProperty("direction", String.valueOf(d.curDir));
        o.addProperty("acc", "running".equals(d.state) ? "1" : "0");
        o.addProperty("gpsSpeed", speed(d));
        o.addProperty("status", d.status());
        o.addProperty("gpsNum", d.online() ? "9" : "0");
        o.addProperty("speedType", "0");
        o.addProperty("plateNum", nz(d.vehicleNumber));
        o.addProperty("idelTiem", idle(d));
        o.addProperty("lastTime", d.lastSeen > 0 ? FleetData.time(d.lastSeen) : "");
        long from = FleetData.parseTime(c.arg("startTime")), to = FleetData.parseTime(c.arg("endTime"));
        if (from >= 0) {
            if (to < 0)
                to = System.currentTimeMillis();
            JsonArray pts = new JsonArray();
            for (FleetData.Point p : d.track)
                if (p.t >= from && p.t <= to)
                    pts.add(pointJson(d, p));
            o.add("gpsPoint", pts);
        }
        return ok().data(o);
    }

    /** GetDeviceinfoDes(imei, validHours): the cipher text of a share link valid for that long. */
    private Reply getDeviceinfoDes(Call c) {
        FleetData.Dev d = device(c, c.arg("imei"));
        if (d == null)
            return err(NOT_FOUND, "Device not found");
        int hours;
        try {
            hours = Integer.parseInt(c.arg("validHours"));
        } catch (NumberFormatException e) {
            return err(BAD_ARGUMENT, "Bad validity");
        }
        if (hours < 1 || hours > 720)
            return err(BAD_ARGUMENT, "Bad validity");
        long until = System.currentTimeMillis() + hours * 3600 * 1000L;
        return ok().data(new JsonPrimitive(mDes.encrypt(d.imei + "|" + until)));
    }

    /** setAbnormalMovementAlarm_(imei): for a device that is offline or static. */
    private Reply setMovementAlarm(Call c) {
        FleetData.Dev d = device(c, c.arg("imei"));
        if (d == null)
            return err(NOT_FOUND, "Device not found");
        if (isTrial(c.user))
            return err(TRIAL_NO_RIGHT, "A trial account has no right to do this");
        if (!"0".equals(d.status()) && !"1".equals(d.status()))
            return err(BAD_ARGUMENT, "Only a stopped or offline device can watch for movement");
        if (d.movementAlarm)
            return new Reply(OK, "The movement alarm is already on");
        d.movementAlarm = true;
        return new Reply(OK, "The movement alarm is on");
    }

    // ------------------------------------------------------------------ device details

    private Reply getCarOwnerDetail(Call c) {
        FleetData.Dev d = device(c, c.arg("imei"));
        if (d == null)
            return err(NOT_FOUND, "Device not found");
        FleetData.Owner w = d.owner != null ? d.owner : new FleetData.Owner();
        JsonObject o = new JsonObject();
        o.addProperty("carOwnerName", nz(w.carOwnerName));
        o.addProperty("orgName", orgName(d));
        o.addProperty("carFrameNumber", nz(w.carFrameNumber));
        o.addProperty("carPlateNumber", nz(d.vehicleNumber));
        o.addProperty("remark", nz(w.remark));
        o.addProperty("deviceName", nz(d.deviceName));
        o.addProperty("deviceType", nz(w.deviceType));
        o.addProperty("workAddress", nz(w.workAddress));
        o.addProperty("carColor", nz(w.carColor));
        o.add("addressList", mGson.toJsonTree(w.addressList == null ? new ArrayList<String>() : w.addressList));
        o.addProperty("imei", d.imei);
        o.addProperty("carModel", nz(w.carModel));
        o.addProperty("homeAddress", nz(w.homeAddress));
        o.addProperty("carOwnerPhone", nz(w.carOwnerPhone));
        JsonArray files = new JsonArray(), thumbs = new JsonArray();
        for (String f : d.files) {
            files.add(c.base + "/files/" + f + ".png");
            thumbs.add(c.base + "/files/" + f + ".png?thumb=1");
        }
        o.add("equipmentFilesUrl", files);
        o.add("equipmentShrinksUrl", thumbs);
        return ok().data(o);
    }

    /** delete_Device_FIle_By_FileId(imei, fileId): the id, its file name or its URL. */
    private Reply deleteFile(Call c) {
        FleetData.Dev d = device(c, c.arg("imei"));
        if (d == null)
            return err(NOT_FOUND, "Device not found");
        if (isTrial(c.user))
            return err(TRIAL_NO_RIGHT, "A trial account has no right to do this");
        String key = c.arg("fileId");
        int q = key.indexOf('?');
        if (q >= 0)
            key = key.substring(0, q);
        key = key.substring(key.lastIndexOf('/') + 1);
        if (key.endsWith(".png"))
            key = key.substring(0, key.length() - 4);
        if (!d.files.remove(key))
            return err(NOT_FOUND, "File not found");
        return ok();
    }

    /** GetDeviceInfo(imei): DeviceInfoDetail of the detail screen. */
    private Reply getDeviceInfo(Call c) {
        FleetData.Dev d = device(c, c.arg("imei"));
        if (d == null)
            return err(NOT_FOUND, "Device not found");
        boolean pos = d.hasPosition();
        JsonObject o = new JsonObject();
        o.addProperty("simStatus", !d.activated() ? "-1" : d.disabled() ? "0" : "1");
        o.addProperty("icon", nz(d.icon));
        o.addProperty("allIcon", String.join(",", mData.icons));
        o.addProperty("status", "running".equals(d.state) ? 2 : d.online() ? 1 : 0);
        o.addProperty("surplusTime", surplusDays(d));
        o.addProperty("speed", speed(d));
        o.addProperty("totalKm", nz(d.totalKm));
        o.addProperty("electQuantity", numberOr0(d.electQuantity));
        o.addProperty("expiration", expiration(d));
        o.addProperty("imei", d.imei);
        o.addProperty("sim", nz(d.sim));
        o.addProperty("deviceName", nz(d.deviceName));
        o.addProperty("driverName", nz(d.driverName));
        o.addProperty("driverPhone", nz(d.driverPhone));
        o.addProperty("vehicleNumber", nz(d.vehicleNumber));
        o.addProperty("lng", pos ? coord(d.curLng) : "");
        o.addProperty("lat", pos ? coord(d.curLat) : "");
        o.addProperty("locationTime", lastFixTime(d));
        o.addProperty("hbTime", d.lastSeen > 0 ? FleetData.time(d.lastSeen) : "");
        o.addProperty("locDesc", pos ? mData.address(d, d.curLat, d.curLng) : "");
        o.addProperty("speedType", "0");
        o.addProperty("activationFlag", d.activated() ? "1" : "0");
        o.addProperty("accFlag", nz(d.accFlag));
        o.addProperty("accStatus", "running".equals(d.state) ? "1" : "0");
        o.addProperty("expireFlag", d.expired() ? "0" : "1");
        o.addProperty("mcType", nz(d.mcType));
        o.addProperty("powerStatus", nz(d.powerStatus));
        o.addProperty("vehicleColor", nz(d.vehicleColor));
        return ok().data(o);
    }

    /** UpdateDeviceInfo(imei, deviceName, vehicleNumber, driverName, driverPhone, icon, sim, vehicleColor, totalKm). */
    private Reply updateDeviceInfo(Call c) {
        FleetData.Dev d = device(c, c.arg("imei"));
        if (d == null)
            return err(NOT_FOUND, "Device not found");
        if (isTrial(c.user))
            return err(TRIAL_NO_RIGHT, "A trial account has no right to do this");
        String icon = c.arg("icon");
        if (icon.isEmpty())
            icon = "other";
        if (!mData.icons.contains(icon))
            return err(BAD_ARGUMENT, "Unknown icon " + icon);
        String km = c.arg("totalKm");
        if (!km.isEmpty() && !km.matches("\\d+(\\.\\d+)?"))
            return err(BAD_ARGUMENT, "Bad mileage");
        String name = c.arg("deviceName");
        if (name.length() > 50)
            return err(BAD_ARGUMENT, "The name is too long");
        d.deviceName = name;
        d.vehicleNumber = c.arg("vehicleNumber");
        d.driverName = c.arg("driverName");
        d.driverPhone = c.arg("driverPhone");
        d.icon = icon;
        d.sim = c.arg("sim");
        d.vehicleColor = c.arg("vehicleColor");
        d.totalKm = km;
        return ok();
    }

    // ------------------------------------------------------------------ device list

    private static boolean matches(FleetData.Dev d, String status) {
        switch (status) {
            case "all":
                return true;
            case "online":
                return d.online();
            case "offline":
                return d.activated() && !d.online();
            case "unbound":
                return !d.activated();
            default:
                return false;
        }
    }

    private static boolean keywordMatches(FleetData.Dev d, String kw) {
        if (kw.isEmpty())
            return true;
        String k = kw.toLowerCase(Locale.ROOT);
        return d.imei.contains(k) || nz(d.deviceName).toLowerCase(Locale.ROOT).contains(k)
                || nz(d.vehicleNumber).toLowerCase(Locale.ROOT).contains(k);
    }

    private List<FleetData.Dev> groupDevices(String groupId, String status, String kw) {
        List<FleetData.Dev> out = new ArrayList<>();
        for (FleetData.Dev d : mData.devices)
            if (d.orgId.equals(groupId) && matches(d, status) && keywordMatches(d, kw))
                out.add(d);
        Collections.sort(out, (a, b) -> a.imei.compareTo(b.imei));
        return out;
    }

    private JsonArray page(List<FleetData.Dev> list, int page, int size) {
        JsonArray a = new JsonArray();
        for (int i = page * size; i < list.size() && i < (page + 1) * size; i++)
            a.add(deviceJson(list.get(i)));
        return a;
    }

    private static final Set<String> STATUSES = new HashSet<>(java.util.Arrays.asList("all", "online", "offline", "unbound"));

    /** GetOrganizeForDevList(status, orgId, keyword): the groups with the first page of the first one, and the tab counts. */
    private Reply getOrganizeForDevList(Call c) {
        String status = c.arg("status");
        if (!STATUSES.contains(status))
            return err(BAD_ARGUMENT, "Bad status " + status);
        String org = scopeOrg(c, c.arg("orgId"));
        if (org == null)
            return err(NO_PERMISSION, "No permission for this organisation");
        String kw = c.arg("keyword");
        int online = 0, offline = 0, inactive = 0, total = 0;
        for (FleetData.Dev d : mData.devicesUnder(org)) {
            if (!keywordMatches(d, kw))
                continue;
            total++;
            if (!d.activated())
                inactive++;
            else if (d.online())
                online++;
            else
                offline++;
        }
        JsonArray groups = new JsonArray();
        for (FleetData.Org o : mData.subtree(org)) {
            List<FleetData.Dev> devs = groupDevices(o.id, status, kw);
            if (devs.isEmpty())
                continue;
            JsonObject g = new JsonObject();
            g.addProperty("id", o.id);
            g.addProperty("organizeName", o.name);
            g.addProperty("total", String.valueOf(devs.size()));
            g.addProperty("carTotal", String.valueOf(devs.size()));
            g.add("deviceInfoList", groups.size() == 0 ? page(devs, 0, mData.devicePageSize) : new JsonArray());
            groups.add(g);
        }
        JsonObject d = new JsonObject();
        d.add("orgList", groups);
        d.addProperty("onlineNum", online);
        d.addProperty("offlineNum", offline);
        d.addProperty("inActiveNum", inactive);
        d.addProperty("total", total);
        return ok().data(d);
    }

    /** GetDeviceByOrgIdForDevList(status, orgId, groupId, pageNo): one page (0-based, 100) of a group. */
    private Reply getDeviceByOrgIdForDevList(Call c) {
        String status = c.arg("status");
        if (!STATUSES.contains(status))
            return err(BAD_ARGUMENT, "Bad status " + status);
        String org = scopeOrg(c, c.arg("orgId"));
        if (org == null)
            return err(NO_PERMISSION, "No permission for this organisation");
        String group = c.arg("groupId");
        if (!mData.inTree(org, group))
            return err(NO_PERMISSION, "No permission for this group");
        int page;
        try {
            page = Integer.parseInt(c.arg("pageNo"));
        } catch (NumberFormatException e) {
            page = 0;
        }
        if (page < 0)
            return err(BAD_ARGUMENT, "Bad page");
        List<FleetData.Dev> devs = groupDevices(group, status, c.arg("keyword"));
        return ok().data(page(devs, page, mData.devicePageSize)).rows(devs.size());
    }

    // ------------------------------------------------------------------ track and alarms

    /** TrackPointByTime(imei, startTime, endTime, startIndex): the points in the window, 50 a page, page 1 first. */
    private Reply trackPointByTime(Call c) {
        FleetData.Dev d = device(c, c.arg("imei"));
        if (d == null)
            return err(NOT_FOUND, "Device not found");
        List<FleetData.Point> pts = pointsIn(d, c);
        if (pts == null)
            return err(BAD_ARGUMENT, "Bad time window");
        int page;
        try {
            page = Integer.parseInt(c.arg("startIndex"));
        } catch (NumberFormatException e) {
            page = 1;
        }
        if (page < 1)
            page = 1;
        int size = mData.trackPageSize;
        JsonArray a = new JsonArray();
        for (int i = (page - 1) * size; i < pts.size() && i < page * size; i++)
            a.add(pointJson(d, pts.get(i)));
        return ok().data(a).rows(pts.size());
    }

    /** The device's track points between the call's startTime and endTime; null for a bad window. */
    private static List<FleetData.Point> pointsIn(FleetData.Dev d, Call c) {
        long from = FleetData.parseTime(c.arg("startTime"));
        long to = FleetData.parseTime(c.arg("endTime"));
        if (from < 0 || to < 0 || to < from)
            return null;
        List<FleetData.Point> pts = new ArrayList<>();
        for (FleetData.Point p : d.track)
            if (p.t >= from && p.t <= to)
                pts.add(p);
        return pts;
    }

    /**
     * GetTripList(imei, startTime, endTime): the device's trips in the window, newest first. A trip
     * is a run of track points without a stop (a gap of more than two report intervals); its
     * distance is summed over its points, and the OBD figures are worked out from its speeds.
     */
    private Reply getTripList(Call c) {
        FleetData.Dev d = device(c, c.arg("imei"));
        if (d == null)
            return err(NOT_FOUND, "Device not found");
        List<FleetData.Point> pts = pointsIn(d, c);
        if (pts == null)
            return err(BAD_ARGUMENT, "Bad time window");
        long stop = 2L * mData.trackIntervalSeconds * 1000L;
        List<List<FleetData.Point>> trips = new ArrayList<>();
        List<FleetData.Point> run = null;
        for (FleetData.Point p : pts) {
            if (run == null || p.t - run.get(run.size() - 1).t > stop)
                trips.add(run = new ArrayList<>());
            run.add(p);
        }
        JsonArray a = new JsonArray();
        for (int i = trips.size() - 1; i >= 0; i--) {
            List<FleetData.Point> t = trips.get(i);
            if (t.size() > 1)
                a.add(tripJson(d, t));
        }
        return ok().data(a).rows(a.size());
    }

    private JsonObject tripJson(FleetData.Dev d, List<FleetData.Point> t) {
        FleetData.Point first = t.get(0), last = t.get(t.size() - 1);
        double km = 0, fuel = 0;
        int speeding = 0, rapidA = 0, rapidD = 0;
        for (int i = 1; i < t.size(); i++) {
            FleetData.Point p = t.get(i), q = t.get(i - 1);
            double step = FleetData.km(q.lat, q.lng, p.lat, p.lng);
            km += step;
            fuel += step * (6 + p.speed / 20) / 100; // litres: more per km the faster it goes
            speeding += p.speed > 75 ? 1 : 0;
            rapidA += p.speed - q.speed >= 10 ? 1 : 0;
            rapidD += q.speed - p.speed >= 10 ? 1 : 0;
        }
        int seconds = (int) ((last.t - first.t) / 1000);
        JsonObject o = new JsonObject();
        o.addProperty("imei", d.imei);
        o.addProperty("startTime", FleetData.time(first.t));
        o.addProperty("endTime", FleetData.time(last.t));
        o.addProperty("startLat", String.valueOf(first.lat));
        o.addProperty("startLng", String.valueOf(first.lng));
        o.addProperty("startAddr", mData.address(d, first.lat, first.lng));
        o.addProperty("endLat", String.valueOf(last.lat));
        o.addProperty("endLng", String.valueOf(last.lng));
        o.addProperty("endAddr", mData.address(d, last.lat, last.lng));
        o.addProperty("distance", Math.round(km * 100) / 100.0);
        o.addProperty("runTimeSecond", seconds);
        o.addProperty("avgSpeed", Math.round(km * 3600 / seconds * 10) / 10.0);
        o.addProperty("fuel", Math.round(fuel * 100) / 100.0);
        o.addProperty("avgFuel", String.format(Locale.US, "%.1f", km > 0 ? fuel * 100 / km : 0));
        o.addProperty("score", Math.max(0, 100 - 2 * (speeding + rapidA + rapidD)));
        o.addProperty("speeding", speeding);
        o.addProperty("rapidAcceleration", rapidA);
        o.addProperty("rapidDeceleration", rapidD);
        return o;
    }

    private FleetData.AlarmType alarmType(String type) {
        for (FleetData.AlarmType t : mData.alarmTypes)
            if (t.alarmType.equals(type))
                return t;
        return null;
    }

    /** GetAlarmList(imei, pageNo, pageSize): the alarms of the user's devices (or one), newest first, of the types the user receives. */
    private Reply getAlarmList(Call c) {
        String imei = c.arg("imei");
        FleetData.Dev only = null;
        if (!imei.isEmpty()) {
            only = device(c, imei);
            if (only == null)
                return err(NOT_FOUND, "Device not found");
        }
        int page, size;
        try {
            page = Integer.parseInt(c.arg("pageNo"));
        } catch (NumberFormatException e) {
            page = 1;
        }
        try {
            size = Integer.parseInt(c.arg("pageSize"));
        } catch (NumberFormatException e) {
            size = 20;
        }
        if (page < 1 || size < 1 || size > 100)
            return err(BAD_ARGUMENT, "Bad page");
        Map<String, String> receive = alarmReceive(c.user);
        List<FleetData.Alarm> list = new ArrayList<>();
        for (FleetData.Alarm a : mData.alarms) {
            FleetData.Dev d = mData.device(a.imei);
            if (only != null ? d != only : !mData.inTree(c.user.orgId, d.orgId))
                continue;
            FleetData.AlarmType t = alarmType(a.alarmType);
            if (t == null || !"1".equals(receive.get(t.id)))
                continue;
            list.add(a);
        }
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * size; i < list.size() && i < page * size; i++) {
            FleetData.Alarm a = list.get(i);
            FleetData.Dev d = mData.device(a.imei);
            FleetData.AlarmType t = alarmType(a.alarmType);
            JsonObject o = new JsonObject();
            o.addProperty("id", a.id);
            o.addProperty("lat", coord(a.lat));
            o.addProperty("lng", coord(a.lng));
            o.addProperty("addr", mData.address(d, a.lat, a.lng));
            o.addProperty("alarmType", a.alarmType);
            o.addProperty("typeName", t.alarmName);
            o.addProperty("pushTime", FleetData.time(a.t));
            o.addProperty("mcType", nz(d.mcType));
            o.addProperty("devName", nz(d.deviceName).isEmpty() ? d.imei : d.deviceName);
            o.addProperty("status", a.alarmType);
            o.addProperty("statusName", t.alarmName);
            o.addProperty("account", orgAccount(d));
            o.addProperty("imei", d.imei);
            o.addProperty("carName", nz(d.deviceName));
            o.addProperty("carNo", nz(d.vehicleNumber));
            out.add(o);
        }
        return ok().data(out).rows(list.size());
    }

    // ------------------------------------------------------------------ pages and files

    private static String html(String s) {
        StringBuilder sb = new StringBuilder();
        for (char ch : nz(s).toCharArray()) {
            switch (ch) {
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '&':
                    sb.append("&amp;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&#39;");
                    break;
                default:
                    sb.append(ch);
            }
        }
        return sb.toString();
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + html(title) + "</title><style>body{font-family:sans-serif;margin:12px}"
                + "li{list-style:none;padding:8px 0;border-bottom:1px solid #ddd}a{color:#1565c0;text-decoration:none}"
                + ".n{color:#888;font-size:90%}</style></head><body><h3>" + html(title) + "</h3>" + body + "</body></html>";
    }

    /** The org tree page of SwitchUserActivity: a tap calls JimiApp.swithUser(orgID, orgName, loginUser). */
    private synchronized String custTree(Map<String, String> q) {
        String sign = q.get("sign");
        if (sign == null || !sign.equalsIgnoreCase(FleetCrypto.sign(q)))
            return page("Organisations", "<p>sign error</p>");
        FleetData.User u = userOf(q.get("accessToken"));
        if (u == null)
            return page("Organisations", "<p>Session expired, please log in again.</p>");
        String root = nz(q.get("loginOrgId"));
        if (root.isEmpty())
            root = u.orgId;
        if (!mData.inTree(u.orgId, root))
            return page("Organisations", "<p>No permission for this organisation.</p>");
        StringBuilder sb = new StringBuilder("<ul>");
        int rootDepth = mData.depth(mData.org(root));
        for (FleetData.Org o : mData.subtree(root)) {
            int n = mData.devicesUnder(o.id).size();
            String user = nz(o.account).isEmpty() ? u.account : o.account;
            sb.append("<li style=\"padding-left:").append((mData.depth(o) - rootDepth) * 18).append("px\">")
                    .append("<a href=\"#\" class=\"org\" data-id=\"").append(html(o.id))
                    .append("\" data-name=\"").append(html(o.name))
                    .append("\" data-user=\"").append(html(user))
                    .append("\" onclick=\"return pick(this)\">").append(html(o.name)).append("</a> ")
                    .append("<span class=\"n\">(").append(n).append(")</span></li>");
        }
        sb.append("</ul><script>function pick(a){if(window.JimiApp){JimiApp.swithUser(a.getAttribute('data-id'),"
                + "a.getAttribute('data-name'),a.getAttribute('data-user'));}return false;}</script>");
        return page("Organisations", sb.toString());
    }

    private String questionPage() {
        StringBuilder sb = new StringBuilder("<ul>");
        for (FleetData.Question x : mData.questions)
            sb.append("<li><b>").append(html(x.q)).append("</b><br>").append(html(x.a)).append("</li>");
        sb.append("</ul>");
        return page("Usual questions", sb.toString());
    }

    /** detectUpdate?appName&plat&versionNo&identity: data = the newest version; the app compares versionCode. */
    private synchronized String detectUpdate(Map<String, String> q, String base) {
        FleetData.Update up = mData.update;
        JsonObject o = new JsonObject();
        if (!up.appName.equals(q.get("appName"))) {
            o.addProperty("code", NOT_FOUND);
            o.addProperty("msg", "unknown app");
            return mGson.toJson(o);
        }
        JsonObject d = new JsonObject();
        d.addProperty("appName", up.appName);
        d.addProperty("versionCode", up.versionCode);
        d.addProperty("versionNo", up.versionNo);
        d.addProperty("downUrl", base + "/download/" + up.appName + "_v" + up.versionNo + ".apk");
        d.addProperty("newContent", up.newContent);
        d.addProperty("creationDate", up.creationDate);
        d.addProperty("upgradeIdentity", up.upgradeIdentity);
        o.addProperty("code", OK);
        o.addProperty("msg", "success");
        o.add("data", d);
        return mGson.toJson(o);
    }

    /** A small zip named .apk (unsigned: the app's signature check refuses it). */
    private static byte[] apk() throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ZipOutputStream z = new ZipOutputStream(b);
        z.putNextEntry(new ZipEntry("README.txt"));
        z.write("Update package of the stand-in fleet server.\n".getBytes(StandardCharsets.UTF_8));
        z.closeEntry();
        z.close();
        return b.toByteArray();
    }

    /** new_<icon>_<offline|static|online>_<2|3>.png: a disc coloured by status; other names by hash. */
    private static byte[] iconPng(String name) {
        int rgb;
        if (name.contains("_offline"))
            rgb = 0x9E9E9E;
        else if (name.contains("_static"))
            rgb = 0x1E88E5;
        else if (name.contains("_online"))
            rgb = 0x43A047;
        else
            rgb = (name.hashCode() & 0x7F7F7F) | 0x404040;
        return FleetPng.solid(name.endsWith("_3.png") ? 72 : 48, rgb);
    }

    private synchronized byte[] filePng(String key) {
        for (FleetData.Dev d : mData.devices)
            if (d.files.contains(key))
                return FleetPng.solid(96, (key.hashCode() & 0x7F7F7F) | 0x404040);
        return null;
    }

    /** The page of a shared link: where the device is, while the link is valid. */
    private synchronized String sharePage(Map<String, String> q) {
        String plain = mDes.decrypt(nz(q.get("ciphertext")).replace(' ', '+'));
        String[] parts = plain == null ? new String[0] : plain.split("\\|");
        if (parts.length != 2 || !parts[1].matches("\\d+"))
            return page("Shared position", "<p>This link is not valid.</p>");
        if (Long.parseLong(parts[1]) < System.currentTimeMillis())
            return page("Shared position", "<p>This link has expired.</p>");
        FleetData.Dev d = mData.device(parts[0]);
        if (d == null || !d.hasPosition())
            return page("Shared position", "<p>No position.</p>");
        return page("Shared position", "<p><b>" + html(nameAndPlate(d).isEmpty() ? d.imei : nameAndPlate(d)) + "</b></p><p>"
                + html(mData.address(d, d.curLat, d.curLng)) + "</p><p>" + coord(d.curLat) + ", " + coord(d.curLng)
                + "</p><p class=\"n\">" + html(lastFixTime(d)) + "</p>");
    }
}
