/*
 * Tests the home tab of MainActivity: the map with a marker per device, the slide-up panel, menu,
 * share, refresh and org switch. Each test logs in as an account whose fleet differs. login
 * registers the test on the EventBus so that onEvent records every reply flag. count turns those
 * flags into the number of successful replies a method has had, which is how refreshes are
 * detected. Private fields of the map, fragment and helpers are read through the reflective get.
 * until and clock move the main looper's clock on, so delayed messages such as the first map fit
 * and debounced map moves fire. Markers are matched by the imei in their extra info, which imeis
 * builds from a fixed prefix and a two-digit number.
 */
package com.fennovel.app.modules.device;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.fennovel.app.AppTestCase;
import com.fennovel.app.GlobalData;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Des;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.ShareHelper;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.message.AlarmActivity;
import com.fennovel.app.modules.user.LoginActivity;
import com.fennovel.app.views.NavigationBar;
import com.fennovel.map.Map;
import com.fennovel.map.MyLatLngBounds;
import com.fennovel.map.MyMarker;
import com.fennovel.map.listener.OnMarkerClickListener;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import de.greenrobot.event.EventBus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * A fixed 360 x 640 dp xhdpi screen gives the map a known size, and which markers fit inside its
 * bounds depends on that size.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeFragmentTest extends AppTestCase {

    /**
     * Device imeis are this prefix plus a two-digit number; see imeis.
     */
    private static final String IMEI = "8650000000000";
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private HomeFragment home;
    private Map map;
    /**
     * onEvent may add to this from a posting thread other than the test's, so it is synchronized,
     * and count copies it before counting.
     */
    private final List<String> replies = Collections.synchronizedList(new ArrayList<String>());

    /** Logs in through LoginActivity and starts MainActivity as it does; the home tab is the default. */
    private void login(String account) {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_account)).setText(account);
        ((EditText) login.findViewById(R.id.login_password)).setText("123456");
        login.findViewById(R.id.login_submit).performClick();
        until(() -> shadowOf(login).peekNextStartedActivity() != null);
        // Registered after the login has finished, so replies recorded from here on are the main
        // screen's.
        EventBus.getDefault().register(this);
        start(shadowOf(login).getNextStartedActivity());
    }

    private void start(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        main = controller.get();
        // The home fragment is expected to be the first fragment MainActivity adds.
        home = (HomeFragment) main.getSupportFragmentManager().getFragments().get(0);
        map = get(home, "mMap");
        // At least one GetCarList reply means the first device load is in.
        until(() -> count("GetCarList") > 0);
        clock(200); // the first load fits the map to the devices after 100 ms
    }

    /** Pauses the screen so its countdown stops and sends nothing into the next test. */
    @After
    public void close() {
        // controller is null when a test failed before start, and then there is nothing to pause.
        if (controller != null)
            controller.pause();
    }

    /**
     * EventBus finds this method by its name onEvent and calls it on the posting thread; it
     * records the flag of every reply, from any call.
     */
    public void onEvent(EventBusModel event) {
        replies.add(event.flag);
    }

    private int count(String method) {
        // The list is copied first, so counting does not overlap with onEvent adding to it.
        return Collections.frequency(new ArrayList<>(replies), C.message.getSuccessFlag(method));
    }

    /** waitFor with the looper clock moving on, so view frames and delayed messages run too. */
    private static void until(Callable<Boolean> condition) {
        waitFor(() -> {
            // Each check moves the clock on by 10 ms, so a wait over many checks also runs
            // animations and postDelayed messages.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return condition.call();
        });
    }

    /** Runs the main looper with its clock moving on, so delayed messages fire. */
    private static void clock(long ms) {
        // Steps of 100 ms until t reaches ms, so a total that is not a multiple of 100 is rounded
        // up: clock(150) runs two steps, 200 ms.
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            settle(5);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T get(Object o, String name) {
        try {
            // Walks from the object's class up its superclasses, and the nearest field of that
            // name wins. If none has it, c becomes null after Object, getDeclaredFields then
            // throws, and the catch turns that into an AssertionError.
            for (Class<?> c = o.getClass(); ; c = c.getSuperclass())
                for (Field f : c.getDeclaredFields())
                    if (f.getName().equals(name)) {
                        f.setAccessible(true);
                        return (T) f.get(o);
                    }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private List<MyMarker> markers() {
        // A copy, so that the map changing its list during a refresh does not disturb the caller's
        // loop.
        return new ArrayList<MyMarker>(this.<List<MyMarker>>get(map, "mMarkers"));
    }

    /**
     * The imeis that have a marker, read from each marker's "marker" extra.
     */
    private Set<String> shown() {
        Set<String> imeis = new HashSet<String>();
        for (MyMarker m : markers())
            imeis.add(m.getExtraInfo().getString("marker"));
        return imeis;
    }

    private boolean allVisible() {
        // True when every marker lies inside the map's current bounds, and also when there are no
        // markers.
        MyLatLngBounds bounds = map.getLatLngBounds();
        for (MyMarker m : markers())
            if (!bounds.mLatLngBounds.contains(new LatLng(m.getPosition().latitude, m.getPosition().longitude)))
                return false;
        return true;
    }

    private static Set<String> imeis(int... n) {
        Set<String> set = new HashSet<String>();
        for (int i : n)
            set.add(IMEI + (i < 10 ? "0" + i : "" + i));
        return set;
    }

    private static String str(String key) {
        // Labels are looked up through LanguageUtil as the app does, so the asserts follow the
        // app's current language.
        return LanguageUtil.getInstance().getString(key);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Taps the device's marker as the map does and waits for its details. */
    private void tap(int n) {
        // Calls the map's registered click listener directly with the matching marker, then waits
        // until the panel's loading view is GONE, which means the details are in.
        OnMarkerClickListener listener = get(map, "mMarkerClickListener");
        for (MyMarker m : markers())
            if (imeis(n).contains(m.getExtraInfo().getString("marker")))
                listener.onMarkerClick(m);
        until(() -> main.findViewById(R.id.device_home_foot_loadingview).getVisibility() == View.GONE);
    }

    private List<String> labels() {
        // Only the first menu page is read, so labels and menu see only its entries.
        GridView grid = (GridView) this.<List<View>>get(home, "mPagerList").get(0);
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            labels.add(texts(grid.getAdapter().getView(i, null, grid)).trim());
        return labels;
    }

    private void menu(String label) {
        // The index in the labels list is also the grid position clicked.
        int i = labels().indexOf(label);
        ((GridView) this.<List<View>>get(home, "mPagerList").get(0)).performItemClick(null, i, i);
    }

    private Intent started(Class<?> type) {
        // Each call consumes the next started Intent, so screens must be checked in the order they
        // were opened.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void devicesShowAsMarkersAndRefresh() {
        login("team");
        // 5 has no position, 7 is expired, 10 disabled
        assertEquals(imeis(1, 2, 3, 4, 6, 8, 9), shown());
        // The first load fitted the map to every marker.
        assertTrue(allVisible());
        // A number of seconds after "Refresh in" shows that the countdown is running.
        assertTrue(text(R.id.main_home_refresh_text).matches("Refresh in \\d+s"));
        map.setZoom(map.getZoom() + 3); // up to 50 devices the whole fleet stays whatever the view
        int before = count("GetCarList");
        // The refresh button asks again at once; after the zoom the same seven devices must still
        // be shown.
        main.findViewById(R.id.iv_refresh).performClick();
        until(() -> count("GetCarList") > before);
        settle(100);
        assertEquals(imeis(1, 2, 3, 4, 6, 8, 9), shown());
        int after = count("GetCarList");
        settle(15000); // the countdown (a real timer) refreshes every 15 s
        until(() -> count("GetCarList") > after);
    }

    @Test
    public void aboveFiftyDevicesOnlyTheVisibleAreaIsAsked() {
        login("metro");
        // The first load shows all 60 markers.
        assertEquals(60, markers().size());
        map.setZoom(map.getZoom() + 3);
        int before = count("GetCarList");
        clock(2100); // map moves are debounced for 2 s
        until(() -> count("GetCarList") > before);
        settle(100);
        // After zooming in three levels, only devices in the smaller view are asked for, so
        // between 1 and 19 markers remain, all inside the bounds.
        assertTrue(markers().size() > 0 && markers().size() < 20);
        assertTrue(allVisible());
    }

    @Test
    public void markerOpensPanelWithDetailsAndMovesThroughDevices() {
        login("demo");
        tap(2);
        assertEquals("SZ Truck 02", text(R.id.main_home_foot_title));
        assertEquals(str("main_device_status_static"), text(R.id.main_home_foot_drive_status));
        assertEquals(str("main_device_list_locate_gps") + ":", text(R.id.main_home_foot_locate_type));
        // The panel shows the test data's values for device 02.
        assertEquals("96%", text(R.id.device_detail_batteryView_tv));
        assertTrue(text(R.id.main_home_foot_total_mileage).contains("48210"));
        assertFalse(text(R.id.main_home_foot_locate_time).isEmpty());
        List<?> devices = get(home, "mAllDevices");
        // mShowDevice is the shown device's index in mAllDevices; the test steps to a neighbour
        // that exists, next from index 0 and previous otherwise.
        int index = get(home, "mShowDevice");
        int step = index == 0 ? 1 : -1;
        main.findViewById(step > 0 ? R.id.main_home_foot_before_next : R.id.main_home_foot_before_car).performClick();
        until(() -> !text(R.id.main_home_foot_title).equals("SZ Truck 02"));
        // GlobalData.getDevice follows the panel, so it must now be the neighbour's entry.
        assertEquals(devices.get(index + step), GlobalData.getDevice());
        main.findViewById(R.id.main_home_foot_close).performClick();
        // Closing the panel hides its title.
        assertFalse(((com.fennovel.app.views.SlideBottomPanel) main.findViewById(R.id.main_home_slideView)).isPanelTitleShowing());
    }

    @Test
    public void addressButtonWaitsForTheGeocoderThenTimesOut() {
        login("demo");
        tap(1);
        main.findViewById(R.id.main_home_foot_see_addr).performClick();
        assertEquals(str("main_device_addr_get_ing"), text(R.id.main_home_foot_addr));
        clock(10100); // the test geocoder knows no address
        // After more than 10 s with no answer, the panel shows the no-address text.
        assertEquals(str("main_device_null_addr"), text(R.id.main_home_foot_addr));
    }

    @Test
    public void locateButtonAlternatesOwnPositionAndAllDevices() {
        login("demo");
        // A GPS fix fed to the shadow LocationManager; the wait below checks by its longitude that
        // GlobalData has taken it up.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.60);
        fix.setLongitude(114.20);
        fix.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) main.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(fix);
        until(() -> GlobalData.hasLatLangData() && GlobalData.getLatLng().longitude > 114.19);
        View locate = get(main.findViewById(R.id.control_view), "mLocate");
        locate.performClick();
        // The first tap centres the map on the user's own position, and at the kept zoom some
        // devices then fall outside the view.
        assertEquals(GlobalData.getLatLng().longitude, (double) get(map, "mCenterLng"), 1e-9);
        assertFalse(allVisible());
        settle(600); // taps within 500 ms are ignored
        locate.performClick();
        // The second tap, made after the 500 ms guard, fits all the devices again.
        assertTrue(allVisible());
    }

    @Test
    public void menuOpensTheDeviceScreens() {
        login("demo");
        tap(1);
        menu(str("common_commond"));
        // Each menu entry starts its screen with the imei of device 01, the device tapped.
        assertEquals(IMEI + "01", started(CommandActivity.class).getStringExtra("imei"));
        menu(str("common_alarm"));
        assertEquals(IMEI + "01", started(AlarmActivity.class).getStringExtra("imei"));
        menu(str("common_navagation"));
        assertEquals(IMEI + "01", started(NavigationActivity.class).getStringExtra("imei"));
        menu(str("common_info"));
        Activity info = Robolectric.buildActivity(DeviceInfoActivity.class, started(DeviceInfoActivity.class)).setup().get();
        until(() -> texts(info).contains("Zhang Wei"));
    }

    @Test
    public void commandNeedsTheOrderFlag() {
        login("trial");
        tap(11);
        // The trial account's device 11 has no command entry: only alarm, navigation, info and
        // share, in that order.
        assertEquals(Arrays.asList(str("common_alarm"), str("common_navagation"), str("common_info"), str("common_share")), labels());
    }

    @Test
    public void shareBuildsTheLinkForTheChosenValidity() throws Exception {
        login("demo");
        tap(2);
        menu(str("common_share"));
        PopupWindow window = get(main.mShareHelper, "mWindow");
        assertTrue(window.isShowing());
        // The validity button opens a chooser for a result, and the reply picks position 4 of its
        // list.
        window.getContentView().findViewById(R.id.share_validity).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("dialogPosition", 4));
        window.getContentView().findViewById(R.id.share_confirm).performClick();
        ShareHelper helper = main.mShareHelper;
        until(() -> get(helper, "mShareUrl") != null);
        String url = get(helper, "mShareUrl");
        String prefix = "http://127.0.0.1:" + server.getPort() + "/track/share?ciphertext=";
        assertTrue(url.startsWith(prefix));
        // Decrypting the ciphertext must give the imei and an expiry time in milliseconds,
        // separated by "|".
        String[] plain = new Des("YOUR_DES_KEY").decrypt(url.substring(prefix.length())).split("\\|");
        assertEquals(IMEI + "02", plain[0]);
        // Position 4 must mean 24 hours: the expiry minus now is 86 400 000 ms, with up to a
        // minute allowed for the time the test takes.
        assertEquals(24 * 3600 * 1000L, Long.parseLong(plain[1]) - System.currentTimeMillis(), 60000);
        window.getContentView().findViewById(R.id.share_system).performClick();
        // The system share goes through a chooser whose EXTRA_INTENT carries the text, and that
        // text must end with the link.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(url));
        // ShareSDK platforms answer through the listener, possibly off the main thread
        home.onError(ShareSDK.getPlatform(Wechat.NAME), 9, new Throwable("not installed"));
        // The listener is called directly with a Throwable built here; settle lets the resulting
        // toast show before it is read.
        settle(50);
        assertEquals(str("share_fail"), ShadowToast.getTextOfLatestToast());
        home.onComplete(ShareSDK.getPlatform(Wechat.NAME), 9, null);
        settle(50);
        assertEquals(str("wechat_share_succ"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tripsTrackAndSearchOpenTheirScreens() {
        login("demo");
        tap(1);
        main.findViewById(R.id.main_home_foot_orbit).performClick();
        Intent trips = started(DevicePointActivity.class);
        // The trip screen gets device 01's imei, tripflag "1" and isobd "0".
        assertEquals(Arrays.asList(IMEI + "01", "1", "0"),
                Arrays.asList(trips.getStringExtra("imei"), trips.getStringExtra("tripflag"), trips.getStringExtra("isobd")));
        main.findViewById(R.id.main_home_foot_track).performClick();
        Intent track = started(DeviceTrackActivity.class);
        assertEquals(IMEI + "01", track.getStringExtra("imei"));
        // demo's list handed to the track screen holds 5 devices.
        assertEquals(5, ((List<?>) track.getSerializableExtra("arraylist")).size());
        tap(2); // the list handed to the track screen left the map's devices their markers
        for (MyMarker m : markers())
            if (imeis(1, 2).contains(m.getExtraInfo().getString("marker")))
                assertEquals(imeis(2).contains(m.getExtraInfo().getString("marker")), m.getAlpha() == 1f);
        main.findViewById(R.id.iv_sousuo).performClick();
        Activity search = Robolectric.buildActivity(DeviceSearchActivity.class, started(DeviceSearchActivity.class)).setup().get();
        ((EditText) search.findViewById(R.id.search_input)).setText("Truck 02");
        until(() -> ((android.widget.ListView) search.findViewById(R.id.search_list)).getAdapter().getCount() == 1);
        android.widget.ListView list = search.findViewById(R.id.search_list);
        // Tapping the row's ll_car view opens DeviceSingleActivity for that device.
        list.getAdapter().getView(0, null, list).findViewById(R.id.ll_car).performClick();
        assertEquals(DeviceSingleActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void accountButtonSwitchesTheOrgAndReloadsTheMap() {
        login("team");
        main.findViewById(R.id.account_swich).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(SwitchUserActivity.class.getName(), intent.getComponent().getClassName());
        // Paused before the result is delivered and resumed after it, as when coming back from
        // another screen; the reload is expected on resume.
        controller.pause();
        GlobalData.getUser().orgId = "120"; // what SwitchUserActivity stores for the chosen org
        // HomeFragment.RESULTCODE marks an org switch; the extras carry the chosen org's name and
        // id.
        shadowOf(main).receiveResult(intent, HomeFragment.RESULTCODE, new Intent().putExtra("nickname", "Beijing Branch").putExtra("userid", "120"));
        int before = count("GetCarList");
        controller.resume();
        until(() -> count("GetCarList") > before);
        clock(200);
        // Of the team fleet, only devices 08 and 09 belong to org 120.
        assertEquals(imeis(8, 9), shown());
        View tab = home.getView(); // one top bar, the layout's, with the org's name and its buttons
        NavigationBar bar = NavigationBar.find(tab);
        assertSame(bar, main.findViewById(R.id.account_swich).getParent());
        assertEquals(0, tab.getPaddingTop());
        assertEquals("Beijing Branch", bar.getNavTitleView().getText().toString());
    }

    @Test
    public void switchingTheOrgFromTheListTabClosesTheHomePanel() {
        login("team");
        tap(1);
        com.fennovel.app.views.SlideBottomPanel panel = main.findViewById(R.id.main_home_slideView);
        assertTrue(panel.isPanelTitleShowing());
        main.findViewById(R.id.main_rb_list).performClick();
        until(() -> main.mListFragment.getView() != null);
        main.mListFragment.getNavigation().getRightIv().performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        // The list tab's result is delivered with result code 55; the home panel opened earlier
        // must then be closed.
        shadowOf(main).receiveResult(intent, 55, new Intent().putExtra("nickname", "Beijing Branch").putExtra("userid", "120"));
        assertFalse(panel.isPanelTitleShowing());
    }

    @Test
    public void accountButtonAddsADeviceForUserType3() {
        login("demo");
        // User type "3" is saved, and MainActivity is then rebuilt so that it reads the new type;
        // the account button must then open DeviceAddActivity.
        com.fennovel.app.common.SharedPre.getInstance(main).saveUserType("3");
        // The first MainActivity is destroyed fully before a second one starts with a plain
        // Intent.
        controller.pause().stop().destroy();
        start(new Intent(main, MainActivity.class));
        main.findViewById(R.id.account_swich).performClick();
        started(DeviceAddActivity.class);
    }
}
