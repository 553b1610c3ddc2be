/*
 * Tests DeviceSingleActivity, the map screen of one device, and holds the helpers that
 * DeviceDetailTest imports. Replies subscribes to the EventBus and keeps only the replies of one
 * call, matched by its success flag. With it a test can count how often the screen asked for
 * locations, or read the data of a call it makes itself. Private fields are reached with
 * ReflectionHelpers to read the menu pages, shorten the countdown and read the share link. Each
 * test logs in first, because groupDevices reads the user's org from GlobalData.
 */
package com.fennovel.app.modules.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.EditText;
import android.widget.TextView;

import com.fennovel.app.AppTestCase;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.ShareHelper;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.GlobalData;
import com.fennovel.app.modules.user.LoginActivity;
import com.fennovel.app.service.ServiceProcessProxy;
import com.fennovel.app.views.MapControlView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** DeviceSingleActivity opened as the device list opens it (extras device and arraylist). */
public class DeviceSingleActivityTest extends AppTestCase {

    /** Counts the replies of one call. */
    public static class Replies {
        /**
         * The success flag of the watched call; replies carrying any other flag are ignored.
         */
        final String flag;
        /**
         * Filled on the main thread by onEventMainThread; tests poll its size with waitFor.
         */
        final List<EventBusModel> got = new ArrayList<EventBusModel>();

        /**
         * Registers at once, so create it before the call it watches or the reply can be missed;
         * an instance that is never unregistered keeps collecting.
         */
        Replies(String flag) {
            this.flag = flag;
            EventBus.getDefault().register(this);
        }

        /**
         * EventBus finds this method by its name onEventMainThread and calls it on the main thread
         * for every EventBusModel posted.
         */
        public void onEventMainThread(EventBusModel e) {
            if (flag.equals(e.flag)) got.add(e);
        }
    }

    /** Logs in through LoginActivity as the user does. */
    static void logIn(String account) {
        // Every account uses password 123456; the login counts as done once LoginActivity starts
        // its next screen, which is only peeked at and so stays queued.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_account)).setText(account);
        ((EditText) login.findViewById(R.id.login_password)).setText("123456");
        login.findViewById(R.id.login_submit).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
    }

    /** The devices of the user's group, from the list's own call. */
    @SuppressWarnings("unchecked")
    static ArrayList<Device> groupDevices() {
        // Registered before the call is sent, so the reply cannot arrive unseen.
        Replies r = new Replies(C.message.getSuccessFlag("GetDeviceByOrgIdForDevList"));
        // Appending "" gives the org id as a String, whatever the field's type.
        String org = GlobalData.getUser().orgId + "";
        ServiceProcessProxy.getInstance().Method("GetDeviceByOrgIdForDevList", "all", org, org, "0");
        waitFor(() -> !r.got.isEmpty());
        // Unregistered after the first reply, so later calls of the same method no longer add to
        // it.
        EventBus.getDefault().unregister(r);
        // Only the first reply is used; it is put into a new ArrayList so it can be passed as a
        // Serializable extra.
        return new ArrayList<Device>((List<Device>) r.got.get(0).getData().getData());
    }

    /**
     * Starts the screen with the chosen Device as a Parcelable under "device" and the whole list
     * as a Serializable under "arraylist"; the screen's previous and next buttons walk that list,
     * and index must lie inside it.
     */
    static DeviceSingleActivity open(ArrayList<Device> devices, int index) {
        Bundle b = new Bundle();
        b.putParcelable("device", devices.get(index));
        b.putSerializable("arraylist", devices);
        Intent intent = new Intent().putExtras(b);
        return Robolectric.buildActivity(DeviceSingleActivity.class, intent).setup().get();
    }

    static String panelTitle(Activity a) {
        return ((TextView) a.findViewById(R.id.main_home_foot_title)).getText().toString();
    }

    /** Lets the 15-s countdown run out at its next tick. */
    static void expireCountdown(DeviceSingleActivity a) {
        // Depends on the private field name mInterval; if DeviceSingleActivity renames it, every
        // test that calls this breaks.
        ReflectionHelpers.setField(a, "mInterval", 0);
    }

    @Test
    public void showsDeviceRefreshesAndWalksTheList() {
        logIn("demo");
        ArrayList<Device> devices = groupDevices();
        // Registered before the screen opens, so the location calls made while it starts are
        // counted too.
        Replies locations = new Replies(C.message.getSuccessFlag("GetLocation"));
        DeviceSingleActivity a = open(devices, 0);
        waitFor(() -> panelTitle(a).equals(devices.get(0).deviceName));
        waitFor(() -> texts(a).contains(devices.get(0).getCarOwnerAndPlateNumber()));
        waitFor(() -> locations.got.size() == 2); // onMapReady's and onResume's
        // A third location reply shows that the countdown itself asks again once it runs out.
        expireCountdown(a);
        waitFor(() -> locations.got.size() == 3);
        // Previous on the first device is expected to keep device 0, so the following next lands
        // on device 1.
        a.findViewById(R.id.main_home_foot_before_car).performClick();
        a.findViewById(R.id.main_home_foot_before_next).performClick();
        waitFor(() -> panelTitle(a).equals(devices.get(1).deviceName));
        a.findViewById(R.id.main_home_foot_before_car).performClick();
        waitFor(() -> panelTitle(a).equals(devices.get(0).deviceName));
    }

    @Test
    public void locationFailureIsShown() {
        logIn("demo");
        DeviceSingleActivity a = open(groupDevices(), 0);
        // the panel's details (and its menu) have arrived: no other call is under way
        waitFor(() -> ReflectionHelpers.getField(a, "mPagerList") != null);
        // With the server stopped, the location call made by the expired countdown gets no answer,
        // and the screen must show the send-failure toast.
        server.stop();
        expireCountdown(a);
        waitFor(() -> a.getString(R.string.protocol_send_failure_and_error_code).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void tripsTrackMenuAndShare() {
        logIn("demo");
        ArrayList<Device> devices = groupDevices();
        Device shown = devices.get(1);
        DeviceSingleActivity a = open(devices, 0);
        // Any title means the first device's panel has loaded; only then does the test step to the
        // next device.
        waitFor(() -> panelTitle(a).length() > 0);
        a.findViewById(R.id.main_home_foot_before_next).performClick();
        waitFor(() -> panelTitle(a).equals(shown.deviceName));
        ShadowActivity sa = shadowOf(a);
        a.findViewById(R.id.main_home_foot_orbit).performClick();
        // Each tap starts its screen at once, so the started Intents are read in the order of the
        // taps.
        Intent trips = sa.getNextStartedActivity();
        assertEquals(DevicePointActivity.class.getName(), trips.getComponent().getClassName());
        assertEquals(shown.imei, trips.getStringExtra("imei"));
        // The trips screen must get the imei and tripFlag of the device now shown, not of the
        // device the screen opened with.
        assertEquals(shown.tripFlag, trips.getStringExtra("tripflag"));
        a.findViewById(R.id.main_home_foot_track).performClick();
        Intent track = sa.getNextStartedActivity();
        assertEquals(DeviceTrackActivity.class.getName(), track.getComponent().getClassName());
        // The track screen gets the whole list, so its size equals the list passed in.
        assertEquals(devices.size(), ((List<Device>) track.getSerializableExtra("arraylist")).size());

        // The menu pages exist only after the details arrive; menu() would fail on a null page
        // list before that.
        waitFor(() -> ReflectionHelpers.getField(a, "mPagerList") != null);
        menu(a, a.getString(R.string.common_info));
        Intent info = sa.getNextStartedActivity();
        assertEquals(DeviceInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(shown.imei, info.getStringExtra("imei"));
        menu(a, a.getString(R.string.common_share));
        // Share opens the ShareHelper popup; confirming asks for the link, which is read from
        // mShareUrl once it is set.
        ShareHelper share = ReflectionHelpers.getField(a, "mShareHelper");
        assertTrue(share.isShow());
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.share_confirm).performClick();
        waitFor(() -> ReflectionHelpers.getField(share, "mShareUrl") != null);
        assertTrue(ReflectionHelpers.<String>getField(share, "mShareUrl").contains("/track/share?ciphertext="));
        // The test expects the WeChat share to fail here and the failure toast to show.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.share_wechat).performClick();
        waitFor(() -> a.getString(R.string.share_fail).equals(ShadowToast.getTextOfLatestToast()));
    }

    @SuppressWarnings("unchecked")
    private static void menu(DeviceSingleActivity a, String text) {
        // mDatas holds the menu entries in display order, each a map with a "text" label;
        // mPagerList holds the pager's GridViews.
        List<HashMap<String, Object>> items = ReflectionHelpers.getField(a, "mDatas");
        List<View> pages = ReflectionHelpers.getField(a, "mPagerList");
        for (int pos = 0; pos < items.size(); pos++) {
            if (text.equals(items.get(pos).get("text"))) {
                // Each page has eight entries: entry 10, for example, is on page 10 / 8 = 1 at
                // grid position 10 % 8 = 2.
                GridView grid = (GridView) pages.get(pos / 8);
                grid.performItemClick(null, pos % 8, 0);
                return;
            }
        }
        // Names the missing label and lists every entry, so a renamed or hidden item is easy to
        // see in the failure.
        throw new AssertionError("no menu item " + text + " in " + items);
    }

    /** isOreo() (API 26 and later) skips street view; the test runs as on API 25 to reach it. */
    @Test
    public void streetViewAndFullScreen() {
        // The real SDK level is saved and put back in finally, because SDK_INT is static and would
        // otherwise carry over into later tests.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        try {
            logIn("demo");
            DeviceSingleActivity a = open(groupDevices(), 0);
            View panorama = a.findViewById(R.id.panorama_view);
            waitFor(() -> panorama.getVisibility() == View.VISIBLE);
            CheckBox full = (CheckBox) a.findViewById(R.id.panorama_full_screen_switch);
            // The full-screen switch hides the map controls, and a second tap brings them back.
            full.performClick();
            assertEquals(View.GONE, a.findViewById(R.id.control_view).getVisibility());
            full.performClick();
            assertEquals(View.VISIBLE, a.findViewById(R.id.control_view).getVisibility());
            // The panorama toggle in MapControlView closes the street view again.
            CompoundButton toggle = ((MapControlView) a.findViewById(R.id.control_view)).getPanoramaControl();
            toggle.performClick();
            assertEquals(View.GONE, panorama.getVisibility());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
