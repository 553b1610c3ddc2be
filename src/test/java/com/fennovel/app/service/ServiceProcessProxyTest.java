/*
 * Calls ServiceProcessProxy.Method with a method name and its arguments, then checks the reply
 * posted on EventBus. Before each test the class registers itself and keeps only events whose
 * caller starts with its own name. await waits for the first one and checks its flag. The cases
 * are login, re-login after an expired token, a stopped server, the caller name and payload type,
 * and replies whose data is a plain value.
 */
package com.fennovel.app.service;

import com.fennovel.app.AppTestCase;
import com.fennovel.app.MainApplication;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Des;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.common.ZipUtils;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.md5.MD5Utils;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The request chain against the stand-in server: replies, re-login, failures, caller and type. */
public class ServiceProcessProxyTest extends AppTestCase {

    private static final String IMEI = "865000000000001";
    /**
     * Filled on the main thread, and cleared by tests between calls so that await sees the next
     * reply first.
     */
    private final List<EventBusModel> events = new ArrayList<>();

    @Before
    public void listen() {
        EventBus.getDefault().register(this);
    }

    /** Keeps the replies of this test's own calls; a screen of an earlier test may still be refreshing. */
    public void onEventMainThread(EventBusModel model) {
        // The caller is the calling class and method, as the GetDeviceByOrgIdForDevList test
        // shows, so this prefix selects calls made in this class.
        if (model.caller != null && model.caller.startsWith("ServiceProcessProxyTest."))
            events.add(model);
    }

    @Test
    public void loginWithRightAndWrongPassword() throws Exception {
        PackageModel ok = login("123456").getData();
        assertEquals(0, ok.code);
        assertFalse(ok.isNullRecord);
        // The login reply's data holds the access token and the user info.
        JSONObject data = new JSONObject(events.get(0).json).getJSONObject("data");
        assertFalse(data.getString("accessToken").isEmpty());
        assertEquals("demo", data.getJSONObject("userInfo").getString("loginUser"));

        events.clear();
        EventBusModel wrong = login("654321");
        assertNotEquals(0, wrong.getCode());
        // A wrong password still arrives under the success flag, with a nonzero code and the
        // server's message.
        assertEquals("Wrong account or password", wrong.getMsg());
    }

    @Test
    public void expiredTokenLogsInAgainAndAnswersTheCall() throws Exception {
        String old = loggedIn();
        server.expireAllTokens();
        ServiceProcessProxy.getInstance().Method("GetCarDetail", IMEI);
        EventBusModel reply = await(C.message.getSuccessFlag("GetCarDetail"));
        assertEquals(0, reply.getCode());
        // The re-login happens inside the chain: only the original call's reply reaches the test,
        // and the stored token is replaced.
        assertEquals(1, events.size());
        assertNotEquals(old, sp().getToken());
    }

    @Test
    public void transportFailurePostsTheFailureFlag() {
        server.stop();
        ServiceProcessProxy.getInstance().Method("GetCarDetail", IMEI);
        // With the server stopped, the failure flag arrives with code -1.
        assertEquals(-1, await(C.message.getFailureFlag("GetCarDetail")).getCode());
    }

    @Test
    public void callerAndPayloadTypeReachTheHandler() throws Exception {
        loggedIn();
        getChildNetData();
        EventBusModel reply = await(C.message.getSuccessFlag("GetDeviceByOrgIdForDevList"));
        assertEquals("ServiceProcessProxyTest.getChildNetData", reply.caller);
        List<?> devices = (List<?>) reply.getData().getData();
        assertFalse(devices.isEmpty());
        // The list holds Device objects, so the call's payload type reached the decoder.
        assertTrue(devices.get(0) instanceof Device);
    }

    @Test
    public void aReplyWhoseDataIsAPlainValueDecodes() throws Exception {
        for (String data : new String[]{"null", "true", "1.5", "7"}) {
            // as postReply hands a reply on, with the payload type of a call expecting an object
            EventBusModel reply = new EventBusModel(C.message.getSuccessFlag("GetCarDetail"));
            reply.cls = new TypeToken<PackageModel<Device>>() {
            }.getType();
            // getData decompresses the stored JSON and parses it with the type in cls.
            reply.json = ZipUtils.compress("{\"code\":0,\"msg\":\"ok\",\"data\":" + data + "}");
            PackageModel decoded = reply.getData();
            assertEquals(0, decoded.code);
            // Only a data of null marks the record empty; true, 1.5 and 7 still decode with code
            // 0.
            assertEquals("null".equals(data), decoded.isNullRecord);
        }
    }

    /** Sends the call as ListItemFragmentAll.getChildNetData does, so the caller is this method. */
    private void getChildNetData() {
        ServiceProcessProxy.getInstance().Method("GetDeviceByOrgIdForDevList", "all", "110", "110", "0");
    }

    private EventBusModel login(String password) throws Exception {
        Des des = new Des("YOUR_DES_KEY");
        // The account and the MD5 of the password are each DES-encrypted before sending.
        ServiceProcessProxy.getInstance().Method("reg_login", des.encrypt("demo"), des.encrypt(MD5Utils.encryption(password)));
        return await(C.message.getSuccessFlag("reg_login"));
    }

    /** Logs in and keeps what LoginActivity keeps for the chain: token, account, password. */
    private String loggedIn() throws Exception {
        // Only the wait matters here, since the token is read from the raw reply.
        login("123456").getCode();
        String token = new JSONObject(events.get(0).json).getJSONObject("data").getString("accessToken");
        sp().saveToken(token);
        sp().saveAccount("demo");
        sp().saveUserPswd("123456");
        sp().saveAutoLogin(true);
        // Cleared so the next await reads the reply of the call under test.
        events.clear();
        return token;
    }

    private SharedPre sp() {
        return SharedPre.getInstance(MainApplication.getInstance());
    }

    private EventBusModel await(final String flag) {
        // Only the first event is checked, so a reply with another flag fails the assertion
        // instead of being skipped.
        waitFor(() -> !events.isEmpty());
        assertEquals(flag, events.get(0).flag);
        return events.get(0);
    }
}
