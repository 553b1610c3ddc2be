/*
 * Robolectric tests that log in through the login screen, start MainActivity from the intent the
 * login started, open the list tab and then drive its ExpandableListView with taps. They check the
 * adapter's groups and children and the intents that device rows start. openList sets the
 * controller and main fields, and tab, showTab and every test read those fields afterwards, so
 * openList has to run first in each test. Helpers such as groups and tabTexts turn UI state into
 * short strings, so one assertEquals can check a whole tab. Replies are awaited with waitFor until
 * a condition holds.
 */
package com.fennovel.app.modules.device;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.AppTestCase;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.entitys.DevListOrganize;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.Segment;
import com.fennovel.app.entitys.TraceInfo;
import com.fennovel.app.modules.device.adapter.HomeListAdapter;
import com.fennovel.app.modules.user.LoginActivity;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.utils.HanziComparator;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The list tab (ListFragment and its four status tabs) against the stand-in server. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ListFragmentTest extends AppTestCase {

    /**
     * Set by openList. The controller is kept so that a test can recreate the activity, and main
     * is the activity it built.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /** Logs in through LoginActivity, starts MainActivity as it does and opens the list tab. */
    private ListItemFragment openList(String account) {
        // The password is the same for every account, so the account alone picks which groups and
        // devices the tests get back: "team", "depot", "demo" or "trial".
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_account)).setText(account);
        ((EditText) login.findViewById(R.id.login_password)).setText("123456");
        login.findViewById(R.id.login_submit).performClick();
        // peekNextStartedActivity does not consume the intent, so getNextStartedActivity on the
        // next line still returns it, and MainActivity is built from the exact intent the login
        // started.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        controller = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        main = controller.get();
        // Clicking the list radio button switches MainActivity to the list fragment, whose view
        // exists only after that switch.
        main.findViewById(R.id.main_rb_list).performClick();
        waitFor(() -> main.mListFragment.getView() != null);
        ListItemFragment all = tab(0);
        // Groups in the All tab mean its first reply has been handled.
        waitFor(() -> all.mAdapter.getGroupCount() > 0);
        return all;
    }

    /**
     * Tabs come from the pager adapter's getItem. Index 0 to 3 matches the tab bar order All,
     * Online, Offline, Inactive.
     */
    private ListItemFragment tab(int i) {
        ViewPager pager = (ViewPager) main.mListFragment.getView().findViewById(R.id.viewpager);
        return (ListItemFragment) ((HomeListAdapter) pager.getAdapter()).getItem(i);
    }

    /** Taps tab i of the tab bar and waits for its first reply. */
    private ListItemFragment showTab(int i) {
        ((ViewGroup) main.mListFragment.getView().findViewById(R.id.ct_tab)).getChildAt(i).performClick();
        ListItemFragment f = tab(i);
        // The test also waits for the loading view, so a tab whose reply has no groups returns
        // instead of timing out.
        waitFor(() -> f.mAdapter.getGroupCount() > 0 || f.mLoadingView.getVisibility() == View.VISIBLE);
        return f;
    }

    /**
     * Every child of ct_tab is read as a TextView, and each text is followed by ';', as in "All
     * (10);Online (5);...".
     */
    private static String tabTexts(Activity a) {
        ViewGroup bar = (ViewGroup) a.findViewById(R.id.ct_tab);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bar.getChildCount(); i++)
            sb.append(((TextView) bar.getChildAt(i)).getText()).append(';');
        return sb.toString();
    }

    /** Groups as "name(total)", with the loaded devices (last two IMEI digits) of each loaded group. */
    private static String groups(ListItemFragment f) {
        StringBuilder sb = new StringBuilder();
        for (int g = 0; g < f.mAdapter.getGroupCount(); g++) {
            DevListOrganize o = f.mAdapter.getGroup(g);
            sb.append(o.organizeName).append('(').append(o.total).append(')');
            // A group's child list stays null until that group is loaded, so unloaded groups show
            // only "name(total)". substring(13) keeps the last two digits of a 15-digit IMEI, so
            // 865000000000005 becomes "05".
            if (f.mAdapter.getChildList(g) != null)
                for (Device d : f.mAdapter.getChildList(g))
                    sb.append(' ').append(d.imei.substring(13));
            sb.append(';');
        }
        return sb.toString();
    }

    private static ExpandableListView list(ListItemFragment f) {
        return f.mRefreshView.getRefreshableView();
    }

    /** The shown row of a flat list position, scrolled into view. */
    private static View row(ListItemFragment f, int flat) {
        // A ListView holds views only for visible rows. The row is scrolled into view, layout is
        // given time to run, and the child is indexed relative to the first visible position.
        ExpandableListView list = list(f);
        list.setSelection(flat);
        settle(50);
        return list.getChildAt(flat - list.getFirstVisiblePosition());
    }

    private static View childRow(ListItemFragment f, int group, int child) {
        // A flat position counts the headers plus the shown children of earlier expanded groups,
        // so it is derived from the packed position, not from the group and child indices.
        return row(f, list(f).getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)));
    }

    /** Taps a group header as a user would and waits until its devices are there. */
    private static void expand(ListItemFragment f, int group) {
        ExpandableListView list = list(f);
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        // performItemClick with the real row view follows the same path as a user tap, so the
        // group click handler starts the load. Its reply makes the child list non-null.
        list.performItemClick(row(f, flat), flat, list.getItemIdAtPosition(flat));
        waitFor(() -> f.mAdapter.getChildList(group) != null);
    }

    private static List<String> names(List<Device> devices) {
        List<String> out = new ArrayList<>();
        for (Device d : devices)
            out.add(d.deviceName);
        return out;
    }

    @Test
    public void eachTabShowsItsGroupsCountsAndFirstGroupDevices() {
        ListItemFragment all = openList("team");
        assertEquals("All (10);Online (5);Offline (4);Inactive (1);", tabTexts(main));
        assertEquals("Shenzhen Branch(5) 01 02 03 04 05;Shenzhen Cold Chain(2);Beijing Branch(3);", groups(all));
        // The first group is expanded and loaded without any tap.
        assertTrue(list(all).isGroupExpanded(0));
        // texts joins the shown texts with newlines: the header gives the name, then the count on
        // its own line, then the first device row.
        assertTrue(texts(all.getView()).contains("Shenzhen Branch\n(5)\nSZ Van 01\n"));
        assertEquals("Shenzhen Branch(3) 01 02 04;Shenzhen Cold Chain(1);Beijing Branch(1);", groups(showTab(1)));
        assertEquals("Shenzhen Branch(1) 03;Shenzhen Cold Chain(1);Beijing Branch(2);", groups(showTab(2)));
        ListItemFragment inactive = showTab(3);
        assertEquals("Shenzhen Branch(1) 05;", groups(inactive));
        assertTrue(texts(inactive.getView()).contains("IMEI:865000000000005"));
        // Moving through the tabs leaves the counts in the tab bar as they were.
        assertEquals("All (10);Online (5);Offline (4);Inactive (1);", tabTexts(main));
    }

    @Test
    public void expandingAGroupLoadsItAndLoadMorePagesByHundredToTheLast() {
        ListItemFragment all = openList("depot");
        // Depot Stock holds 250 devices, which is more than a single page.
        assertEquals("City Depot(3) 01 02 03;Depot Stock(250);Depot Returns(3);", groups(all));
        expand(all, 1);
        List<Device> stock = all.mAdapter.getChildList(1);
        // The first expansion loads one page of 100.
        assertEquals(100, stock.size());
        for (int page = 1; page <= 2; page++) {
            int before = stock.size();
            // The load-more button sits in the last loaded child row of the group, at index before
            // - 1.
            View more = childRow(all, 1, before - 1).findViewById(R.id.device_list_load_more);
            assertEquals(View.VISIBLE, more.getVisibility());
            more.performClick();
            // The test waits on the same list object it took earlier, so each new page has to be
            // appended to that list.
            waitFor(() -> stock.size() > before);
            // The page number reads 1 after the first load-more and 2 after the second: 100 + 100
            // + 50 = 250.
            assertEquals(page, all.mAdapter.getGroup(1).getPageNo());
        }
        assertEquals(250, stock.size());
        for (int i = 0; i < 250; i++)
            assertEquals(String.valueOf(865000000201001L + i), stock.get(i).imei);
        // Once all 250 devices are loaded, the last row hides load-more.
        assertEquals(View.GONE, childRow(all, 1, 249).findViewById(R.id.device_list_load_more).getVisibility());
    }

    @Test
    public void twoGroupsTappedBeforeTheFirstReplyEachGetTheirOwnDevices() {
        openList("team");
        for (int t = 1; t <= 2; t++) {
            ListItemFragment tab = showTab(t);
            ExpandableListView list = list(tab);
            int cold = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1));
            View coldHeader = row(tab, cold);
            // Cold Chain is collapsed, so the next flat row is the Beijing header. That row is
            // taken without scrolling and is visible only because row() has just scrolled to Cold
            // Chain.
            View beijingHeader = list.getChildAt(cold + 1 - list.getFirstVisiblePosition());
            // both taps before the looper hands on either reply
            list.performItemClick(coldHeader, cold, list.getItemIdAtPosition(cold));
            list.performItemClick(beijingHeader, cold + 1, list.getItemIdAtPosition(cold + 1));
            // Both groups must end up with their own children, whatever order the two replies
            // arrive in.
            waitFor(() -> tab.mAdapter.getChildList(1) != null && tab.mAdapter.getChildList(2) != null);
        }
        // Tabs 1 and 2 are checked only after both passes, so the second tab's loads must leave
        // the first tab's groups as they were.
        assertEquals("Shenzhen Branch(3) 01 02 04;Shenzhen Cold Chain(1) 06;Beijing Branch(1) 08;", groups(tab(1)));
        assertEquals("Shenzhen Branch(1) 03;Shenzhen Cold Chain(1) 07;Beijing Branch(2) 09 10;", groups(tab(2)));
    }

    @Test
    public void theTabsShowTheirDevicesAgainAfterTheScreenIsRecreated() {
        openList("team");
        controller.recreate(); // e.g. a rotation
        // After recreate the fragment is a new instance, so it is looked up by its class-name tag
        // instead of through the old main.
        ListFragment list = (ListFragment) controller.get().getSupportFragmentManager().findFragmentByTag(ListFragment.class.getName());
        // The restored list has to load and show the first group's devices again.
        waitFor(() -> texts(list.getView()).contains("Shenzhen Branch\n(5)\nSZ Van 01\n"));
    }

    @Test
    public void sortingOrdersEveryLoadedGroupAsHanziComparator() {
        ListItemFragment all = openList("depot");
        expand(all, 2); // group 1 stays never expanded
        // The server sends this group in descending order.
        assertEquals("[Return Unit 3, Return Unit 2, Return Unit 1]", names(all.mAdapter.getChildList(2)).toString());
        // id_change switches sorting on. The test then waits a fixed time instead of waiting on a
        // condition.
        main.mListFragment.getView().findViewById(R.id.id_change).performClick();
        settle(100);
        // Only groups 0 and 2 have children. Group 1 is skipped because its child list is null.
        for (int g : new int[]{0, 2}) {
            List<Device> sorted = new ArrayList<>(all.mAdapter.getChildList(g));
            Collections.sort(sorted, new HanziComparator());
            assertEquals(names(sorted), names(all.mAdapter.getChildList(g)));
            // After sorting, "… 1" comes first in each group, the reverse of the server's order.
            assertTrue(names(sorted).get(0).endsWith(" 1"));
        }
        // back to the server's order: the shown tab reloads
        main.mListFragment.getView().findViewById(R.id.id_change).performClick();
        // A second tap switches sorting off. The shown tab reloads, group 0 returns to server
        // order with "Depot Unit 3" first, and group 2 goes back to unloaded.
        waitFor(() -> "Depot Unit 3".equals(all.mAdapter.getChildList(0).get(0).deviceName));
        assertNull(all.mAdapter.getChildList(2));
    }

    @Test
    public void aDeviceRowOpensItsScreensWithTheCodesExtras() {
        ListItemFragment all = openList("demo");
        // The first child row of Shenzhen Branch, already loaded by openList.
        View row = childRow(all, 0, 0);
        row.findViewById(R.id.ll_car).performClick();
        Intent single = shadowOf(main).getNextStartedActivity();
        assertEquals(DeviceSingleActivity.class.getName(), single.getComponent().getClassName());
        assertEquals("865000000000001", ((Device) single.getParcelableExtra("device")).imei);
        // "arraylist" carries the row's group devices: five here.
        assertEquals(5, ((List<?>) single.getSerializableExtra("arraylist")).size());
        row.findViewById(R.id.device_list_item_track).performClick();
        Intent track = shadowOf(main).getNextStartedActivity();
        assertEquals(DeviceTrackActivity.class.getName(), track.getComponent().getClassName());
        // The device name and plate are joined with '-'.
        assertEquals("SZ Van 01-粤B·A1234", track.getStringExtra("devicename"));
        // The user id is sent as a Serializable String.
        assertEquals("1001", track.getSerializableExtra("userid"));
        row.findViewById(R.id.device_list_item_history).performClick();
        Intent trips = shadowOf(main).getNextStartedActivity();
        assertEquals(DevicePointActivity.class.getName(), trips.getComponent().getClassName());
        assertEquals("car", trips.getStringExtra("icon"));
        assertEquals("1", trips.getStringExtra("tripflag"));
        row.findViewById(R.id.device_list_item_command).performClick();
        Intent command = shadowOf(main).getNextStartedActivity();
        assertEquals(CommandActivity.class.getName(), command.getComponent().getClassName());
        // For "demo", the command button opens CommandActivity; the "trial" test shows the other
        // target.
        assertEquals("865000000000001", command.getStringExtra("imei"));
        row.findViewById(R.id.device_list_item_more).performClick();
        Intent more = shadowOf(main).getNextStartedActivity();
        assertEquals(MoreOperationActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("865000000000001", ((Device) more.getParcelableExtra("device")).imei);
    }

    @Test
    public void aDeviceRowsTripsListTheServersTripsAndOpenOnesPoints() {
        ListItemFragment all = openList("demo");
        childRow(all, 0, 0).findViewById(R.id.device_list_item_history).performClick();
        // The trips screen is built from the very intent the history button started.
        DevicePointActivity trips = Robolectric.buildActivity(DevicePointActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = ((PullToRefreshListView) trips.findViewById(R.id.trace_lv)).getRefreshableView();
        waitFor(() -> list.getCount() > 0);
        assertEquals("SZ Van 01-粤B·A1234", trips.getNavigation().getNavTitleView().getText().toString());
        Segment newest = (Segment) list.getItemAtPosition(0);
        Segment older = (Segment) list.getItemAtPosition(1);
        // The newest trip comes first: it starts after the older trip ends and before its own end.
        assertTrue(newest.startTime.compareTo(older.endTime) > 0 && newest.startTime.compareTo(newest.endTime) < 0);
        assertTrue(newest.distance > 0 && newest.runTimeSecond > 0);
        View row = list.getAdapter().getView(0, null, list);
        // The distance is shown with two decimals, formatted with the default locale.
        assertTrue(texts(row).contains(String.format("%.2f km", newest.distance)));

        list.performItemClick(row, 0, 0);
        Intent intent = shadowOf(trips).getNextStartedActivity();
        // A tapped trip passes its start time to the points screen as EXTRA_ACTIVITY1.
        assertEquals(newest.startTime, intent.getStringExtra("EXTRA_ACTIVITY1"));
        TraceDetailActivity points = Robolectric.buildActivity(TraceDetailActivity.class, intent).setup().get();
        ListView pointList = ((PullToRefreshListView) points.findViewById(R.id.trace_lv)).getRefreshableView();
        waitFor(() -> pointList.getCount() > 0);
        // The first point of the trip's points is at the trip's start time.
        assertEquals(newest.startTime, ((TraceInfo) pointList.getItemAtPosition(0)).getTime());
    }

    @Test
    public void moreOpensTheDeviceDetailsWhereAnEditedNameIsSavedAndListed() {
        ListItemFragment all = openList("demo");
        childRow(all, 0, 0).findViewById(R.id.device_list_item_more).performClick();
        MoreOperationActivity more = Robolectric.buildActivity(MoreOperationActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        more.findViewById(R.id.more_owner).performClick();
        // The owner entry starts a screen given only the IMEI.
        assertEquals("865000000000001", shadowOf(more).getNextStartedActivity().getStringExtra("imei"));
        more.findViewById(R.id.more_detail).performClick();
        DeviceDetailActivity detail = Robolectric.buildActivity(DeviceDetailActivity.class, shadowOf(more).getNextStartedActivity()).setup().get();
        waitFor(() -> texts(detail).contains("SZ Van 01"));
        detail.getNavigation().getRightIv().performClick();
        // The detail screen starts the editor for a result, so the intent is read from the
        // for-result queue.
        DeviceEditActivity editor = Robolectric.buildActivity(DeviceEditActivity.class, shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) editor.findViewById(R.id.device_edit_layout_plate)).setText("Van Blue");
        editor.findViewById(R.id.device_edit_layout_save).performClick();
        // Saving finishes the editor only after its request completes, so the test waits on
        // isFinishing.
        waitFor(editor::isFinishing);
        // The list is reloaded by hand, and the edited name must show up in the reload.
        all.refresh();
        waitFor(() -> all.mAdapter.getChildList(0) != null && names(all.mAdapter.getChildList(0)).contains("Van Blue"));
    }

    @Test
    public void disabledAndExpiredDevicesAreRefusedAndLeftOutOfTheGroupList() {
        ListItemFragment all = openList("team");
        expand(all, 2); // Beijing: 08 running, 09 offline, 10 disabled
        childRow(all, 2, 2).findViewById(R.id.ll_car).performClick();
        // A disabled device starts no screen and only shows a toast.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.device_stop_use_provider), ShadowToast.getTextOfLatestToast());
        childRow(all, 2, 0).findViewById(R.id.ll_car).performClick();
        // The working device's "arraylist" holds two devices: the disabled 10 is left out of
        // Beijing's three.
        assertEquals(2, ((List<?>) shadowOf(main).getNextStartedActivity().getSerializableExtra("arraylist")).size());
        expand(all, 1); // Cold Chain: 06 running, 07 expired
        childRow(all, 1, 1).findViewById(R.id.device_list_item_more).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        // An expired device refuses the more button with a different toast than a disabled one.
        assertEquals(main.getString(R.string.user_cant_use_device), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutTheOrderFlagCommandChasesTheCar() {
        // The "trial" account's first group starts with device 11.
        ListItemFragment all = openList("trial");
        childRow(all, 0, 0).findViewById(R.id.device_list_item_command).performClick();
        Intent nav = shadowOf(main).getNextStartedActivity();
        // Without the order flag the command button opens navigation to the car, not
        // CommandActivity.
        assertEquals(NavigationActivity.class.getName(), nav.getComponent().getClassName());
        assertEquals("865000000000011", nav.getStringExtra("imei"));
    }

    @Test
    public void anEmptyTabAndFailedRequestsShowTheLoadingViewStates() {
        ListItemFragment all = openList("depot");
        ListItemFragment online = showTab(1);
        // The depot account has no online devices, so the reply yields no groups and the loading
        // view shows "no data".
        assertEquals(View.VISIBLE, online.mLoadingView.getVisibility());
        assertTrue(texts(online.mLoadingView).contains(main.getString(R.string.views_no_data)));
        assertEquals(0, online.mAdapter.getGroupCount());
        // From here on every request fails.
        server.stop();
        showTab(0);
        ExpandableListView list = list(all);
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1));
        View header = row(all, flat);
        list.performItemClick(header, flat, list.getItemIdAtPosition(flat));
        // A failed group load shows the send-failure toast.
        waitFor(() -> main.getString(R.string.protocol_send_failure_and_error_code).equals(ShadowToast.getTextOfLatestToast()));
        // The header's spinner is hidden again after the failure.
        assertEquals(View.GONE, header.findViewById(R.id.progress).getVisibility());
        // The group stays unloaded, so a later tap can load it again.
        assertNull(all.mAdapter.getChildList(1));
        // Inactive was never loaded before, so its first request fails and shows the error with a
        // retry button.
        ListItemFragment inactive = showTab(3);
        assertTrue(texts(inactive.mLoadingView).contains(main.getString(R.string.views_network_error)));
        assertTrue(texts(inactive.mLoadingView).contains(main.getString(R.string.views_retry)));
    }

    @Test
    public void switchingOrgThroughTheOrgPageReloadsTheTabs() throws Exception {
        ListItemFragment all = openList("team");
        // The right navigation icon opens SwitchUserActivity for a result.
        main.mListFragment.getNavigation().getRightIv().performClick();
        Intent request = shadowOf(main).peekNextStartedActivityForResult().intent;
        SwitchUserActivity switcher = Robolectric.buildActivity(SwitchUserActivity.class, request).setup().get();
        WebView web = (WebView) switcher.findViewById(R.id.device_switch_webView);
        String url = shadowOf(web).getLastLoadedUrl();
        // The web view loads the customer tree page from the API host.
        assertTrue(url, url.startsWith(Constant.API_HOST + "/api/custTree?"));
        String page;
        // The test fetches the same page itself over HTTP to read the ids a tap would send.
        try (InputStream in = new URL(url).openStream()) {
            // The "\A" delimiter matches only at the start of input, so next() returns the whole
            // page.
            page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        // what the page's script hands to the bridge when "Shenzhen Branch" is tapped
        Matcher m = Pattern.compile("data-id=\"(\\w+)\" data-name=\"(Shenzhen Branch)\" data-user=\"(\\w+)\"").matcher(page);
        // The page must carry "Shenzhen Branch" with its id and user attributes and call the
        // bridge method.
        assertTrue(page, m.find() && page.contains("JimiApp.swithUser("));
        ((SwitchUserActivity) shadowOf(web).getJavascriptInterface("JimiApp")).swithUser(m.group(1), m.group(2), m.group(3));
        assertTrue(switcher.isFinishing());
        // The switcher's result code and intent are delivered into main as its activity result.
        shadowOf(main).receiveResult(request, shadowOf(switcher).getResultCode(), shadowOf(switcher).getResultIntent());
        // The reloaded All tab holds only the two groups under the chosen branch.
        waitFor(() -> all.mAdapter.getGroupCount() == 2);
        assertEquals("Shenzhen Branch(5) 01 02 03 04 05;Shenzhen Cold Chain(2);", groups(all));
        assertEquals("All (7);Online (4);Offline (2);Inactive (1);", tabTexts(main));
        // The navigation title takes the chosen branch's name.
        assertEquals("Shenzhen Branch", main.mListFragment.getNavigation().getNavTitleView().getText().toString());
    }
}
