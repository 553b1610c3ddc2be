/*
 * Shows the "all devices" tab as an expandable list of organization groups with their devices.
 * getNetData requests the group list, and its success event fills the adapter groups, writes the
 * four tab counts and preloads and expands only the first group's devices. Expanding another group
 * calls getChildNetData, and loadMoreClick asks for further pages; both replies come back through
 * onEventMainThread, told apart by flag and caller string. Sort-change events re-sort loaded rows
 * locally or reload from the server, deferring the reload through mNeedRefresh until the tab is
 * visible.
 */
package com.fennovel.app.modules.device;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.DevListData;
import com.fennovel.app.entitys.DevListOrganize;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.EventM;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.device.adapter.DeviceListAdapter;
import com.fennovel.app.views.dockexpandablelistView.view.DockingExpandableListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListItemFragmentAll extends ListItemFragment {
    /**
     * Indexed by group position and handed to the adapter as its group data, so GroupClick,
     * DockingHeaderUpdate and the request methods can read a group by the same position the list
     * view reports.
     */
    private List<DevListOrganize> mAllCarList = new ArrayList<>();//所有车

    /**
     * These counts are written only from a successful non-empty group reply; the error paths put
     * zero into the tab titles but leave these fields as they were.
     */
    private int mAllSize = 0;//所有设备数量
    private int mOffSize = 0;//离线设备数量
    private int mOnSize = 0;//在线设备数量
    private int mActiveSize = 0;//未激活设备数量

    /**
     * 是否需要刷新数据,切换到默认排序时本页不可见则将标志置为true,在本页显示时刷新数据
     */
    private boolean mNeedRefresh = false;
    private int mGroupPosition = 0;
    /**
     * Copied into the group's page number only once that page's rows arrive, so a failed load-more
     * leaves the group's page unchanged.
     */
    private int mNextPage = 0;

    /**
     * 当前点击的组的视图holder
     */
    public DeviceListAdapter.GroupHolder mHolder;
    private String mGroupId;  //用于标记当前点击的组

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getNetData();
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void onEventMainThread(EventBusModel eventModel) {

        // Group-list replies are taken only when their caller string matches this class's
        // getNetData tag, so the same flag raised for other callers is ignored here.
        if (eventModel.flag.equals(C.message.getSuccessFlag("GetOrganizeForDevList")) &&
                eventModel.caller.equals("ListItemFragmentAll.getNetData")) {

            PackageModel data = eventModel.getData();

            // Code 0 is the success branch; any other code shows the RetCode message and zeroes
            // all four tab titles.
            switch (data.code) {
                case 0:
                    if (!data.isNullRecord) {

                        mAllCarList = ((DevListData) data.getData()).orgList;
                        mOnSize = ((DevListData) data.getData()).onlineNum;
                        mOffSize = ((DevListData) data.getData()).offlineNum;
                        mActiveSize = ((DevListData) data.getData()).inActiveNum;
                        mAllSize = ((DevListData) data.getData()).total;
                        //记录设备总数
                        ListFragment.mDevTotal = mAllSize;
                        // Tabs 0 to 3 are all, online, offline and inactive, each title formatted
                        // with its count.
                        ListFragment.mTab.setTabText(0, String.format(mLanguageUtil.getString("main_list_title_all"), mAllSize));
                        ListFragment.mTab.setTabText(1, String.format(mLanguageUtil.getString("main_list_title_on"), mOnSize));
                        ListFragment.mTab.setTabText(2, String.format(mLanguageUtil.getString("main_list_title_off"), mOffSize));
                        ListFragment.mTab.setTabText(3, String.format(mLanguageUtil.getString("main_list_title_active"), mActiveSize));

                        mAdapter.setGroupData(mAllCarList);

                        // Only the first group gets rows here, built from the group payload in the
                        // current sort order; other groups stay out of the map, so GroupClick
                        // fetches them on first expansion.
                        Map<String, List<Device>> map = new HashMap<>();
                        if (mAllCarList.size() != 0) {
                            map.put(mAllCarList.get(0).id, mAllCarList.get(0).getDevicePyList(ListFragment.isSortByChinese));
                        }
                        mAdapter.setChildData(map);


                        // Group 0 is expanded only when it was put in the map, which happens only
                        // for a non-empty list.
                        if (map.size() > 0) {
                            mRefreshView.getRefreshableView().expandGroup(0, true);
                        }

                        mAdapter.notifyDataSetChanged();
                        // A successful reply with zero groups still shows the no-result view.
                        if (mAllCarList.size() == 0) {
                            mLoadingView.setVisibility(View.VISIBLE);
                            mLoadingView.showNoResultData();
                        } else {
                            mLoadingView.setVisibility(View.GONE);
                        }

                    } else {
                        // For an empty record only the "all" tab is reset to 0; tabs 1 to 3 keep
                        // their previous text.
                        ListFragment.mTab.setTabText(0, String.format(mLanguageUtil.getString("main_list_title_all"), 0));
                        mLoadingView.setVisibility(View.VISIBLE);
                        mLoadingView.showNoResultData();
                    }

                    break;
                default:
                    ToastUtil.showToast(getActivity(), RetCode.getCodeMsg(getActivity(), data.code));
                    mLoadingView.setVisibility(View.VISIBLE);
                    mLoadingView.showNoResultData();
                    ListFragment.mTab.setTabText(0, String.format(mLanguageUtil.getString("main_list_title_all"), 0));
                    ListFragment.mTab.setTabText(1, String.format(mLanguageUtil.getString("main_list_title_on"), 0));
                    ListFragment.mTab.setTabText(2, String.format(mLanguageUtil.getString("main_list_title_off"), 0));
                    ListFragment.mTab.setTabText(3, String.format(mLanguageUtil.getString("main_list_title_active"), 0));
                    break;
            }

            // The pull-to-refresh indicator is stopped for success and error codes alike.
            mRefreshView.onRefreshComplete();

        } else if (eventModel.flag.equals(C.message.getFailureFlag("GetOrganizeForDevList")) &&
                eventModel.caller.equals("ListItemFragmentAll.getNetData")) {

            // On a request failure the adapter data is left untouched; only the loading view and
            // the tab titles change.
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.showNetworkError();
            mRefreshView.onRefreshComplete();
            ListFragment.mTab.setTabText(0, String.format(mLanguageUtil.getString("main_list_title_all"), 0));
            ListFragment.mTab.setTabText(1, String.format(mLanguageUtil.getString("main_list_title_on"), 0));
            ListFragment.mTab.setTabText(2, String.format(mLanguageUtil.getString("main_list_title_off"), 0));
            ListFragment.mTab.setTabText(3, String.format(mLanguageUtil.getString("main_list_title_active"), 0));
        }

        // Handles both first-page replies from getChildNetData and extra pages from loadMoreClick.
        if (eventModel.flag.equals(C.message.getSuccessFlag("GetDeviceByOrgIdForDevList")) &&
                (eventModel.caller.equals("ListItemFragmentAll.getChildNetData") || eventModel.caller.equals("ListItemFragmentAll.loadMoreClick"))) {

            // mHolder belongs to the most recently clicked group, so this hides that group's
            // spinner even if the reply is for another one.
            if (mHolder != null) {
                mHolder.progressBar.setVisibility(View.GONE);
                mHolder.mTotal.setVisibility(View.VISIBLE);
            }

            closeProgressDialog();
            PackageModel data = eventModel.getData();
            switch (data.code) {
                case 0:
                    if (!data.isNullRecord) {
                        // A load-more page is appended in place to the group's existing row list,
                        // and the whole list is re-sorted when Chinese sorting is on; the return
                        // skips the refresh check at the end of this method.
                        if (eventModel.caller.equals("ListItemFragmentAll.loadMoreClick")) {
                            mAdapter.getGroup(mGroupPosition).setPageNo(mNextPage);

                            List<Device> wrapList = mAdapter.getChildList(mGroupPosition);
                            wrapList.addAll((List<Device>) data.getData());


                            if (ListFragment.isSortByChinese) {
                                Collections.sort(wrapList, hanziComparator);
                            }
                            mAdapter.notifyDataSetChanged();
                            return;
                        }


                        // The result is keyed by the group the request was for, so a second group
                        // clicked before this reply arrives keeps its own rows.
                        Map<String, List<Device>> childData = new HashMap<>();
                        // A first page is sorted before being stored, so rows fetched later match
                        // the order produced by the sort-change handler.
                        List<Device> list = (List<Device>) data.getData();

                        if (ListFragment.isSortByChinese) {
                            Collections.sort(list, hanziComparator);
                        }

                        childData.put((String) eventModel.params.get("groupId"), list);

                        mAdapter.addChildData(childData);

                        mAdapter.notifyDataSetChanged();

                    } else {

                        // An empty first page only shows a toast; nothing is added for the group
                        // id, so the next expansion fetches again.
                        ToastUtil.showToast(getActivity(), mLanguageUtil.getString("no_group_data"));

                    }

                    break;

                default:
                    ToastUtil.showToast(getActivity(), mLanguageUtil.getString("no_group_data"));
                    break;
            }


        } else if (eventModel.flag.equals(C.message.getFailureFlag("GetDeviceByOrgIdForDevList")) &&
                (eventModel.caller.equals("ListItemFragmentAll.getChildNetData") || eventModel.caller.equals("ListItemFragmentAll.loadMoreClick"))) {

            // A failed child request restores the group header, closes the load-more dialog and
            // redraws the list.
            if (mHolder != null) {
                mHolder.progressBar.setVisibility(View.GONE);
                mHolder.mTotal.setVisibility(View.VISIBLE);
            }

            closeProgressDialog();
            showToast(getString(R.string.protocol_send_failure_and_error_code));
            mAdapter.notifyDataSetChanged();
        }

        // TYPE_REFRESH_DATE marks the refresh request meant for this list.
        if (ListFragment.FLAG_REFRESH_DATE.equals(eventModel.flag) && EventBusModel.TYPE_REFRESH_DATE == eventModel.type) {
            refresh();
            Log.e("hkr", "刷新数据 ====================" + getClass().getSimpleName());
        }

    }


    /**
     * Returns early when no groups are loaded. With Chinese sorting it sorts each loaded row list
     * in place; otherwise, since the in-place sort has overwritten the server order, it reloads
     * everything from the server.
     */
    public void onEventMainThread(EventM.DeviceSortE e) {

        if (mAllCarList == null || mAllCarList.size() == 0 || mAllCarList.get(0) == null) {
            return;
        }

        if (ListFragment.isSortByChinese) {
            mNeedRefresh = false;
            LogUtil.i("All 切换到 用中文首字母排序");
            DockingExpandableListView listView = mRefreshView.getRefreshableView();

            for (int i = 0; i < mAdapter.getGroupCount(); i++) {

                List<Device> devices = mAdapter.getChildList(i);
                if (devices != null) Collections.sort(devices, hanziComparator);
                // The expanded state is read before collapsing, because collapsing would erase it;
                // collapse then expand makes an open group lay out its re-sorted rows.
                boolean groupExpanded = listView.isGroupExpanded(i);
                //处理组展开
                listView.collapseGroup(i);
                if (groupExpanded) {
                    listView.expandGroup(i);
                }
            }

            mAdapter.notifyDataSetChanged();

        } else {

            // Reloads at once only when this tab is visible; otherwise it sets mNeedRefresh and
            // setUserVisibleHint reloads later.
            if (getUserVisibleHint()) {
                mNeedRefresh = false;
                LogUtil.i("All 切换到 默认排序 刷新数据");
                for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                    mRefreshView.getRefreshableView().collapseGroup(i);
                }

                mRefreshView.setRefreshing();
                getNetData();
            } else {
                LogUtil.i("All  切换到 默认排序 等会刷新");
                mNeedRefresh = true;
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleHint) {
        super.setUserVisibleHint(isVisibleHint);
        if (mNeedRefresh && isVisibleHint) {
            mNeedRefresh = false;
            LogUtil.i("All 切换到 显示中 以默认排序 刷新数据");
            for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                mRefreshView.getRefreshableView().collapseGroup(i);
            }
            mRefreshView.setRefreshing();
            getNetData();
        }
    }

    @Override
    public void GroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // mHolder is stored even when nothing is fetched, so the reply handlers later touch this
        // group's header.
        mHolder = (DeviceListAdapter.GroupHolder) v.getTag();
        // Acts only when the group is collapsed according to parent, so collapsing never sends a
        // request; rows are fetched once per group id and reused afterwards.
        if (!parent.isGroupExpanded(groupPosition)) {

            mGroupId = mAllCarList.get(groupPosition).id;
            if (mAdapter.getChildData().size() < 0 || !mAdapter.getChildData().containsKey(mAllCarList.get(groupPosition).id)) {//当组没有数据才去获取其子数据
                mHolder.progressBar.setVisibility(View.VISIBLE);
                mHolder.mTotal.setVisibility(View.GONE);
                getChildNetData(groupPosition, 0);
            }
        }
    }

    @Override
    public void DockingHeaderUpdate(View v, int groupPosition, boolean isExpanded) {
        ImageView groupImageView = (ImageView) v.findViewById(R.id.iv_groupaddimg);
        TextView groupName = (TextView) v.findViewById(R.id.tv_groupname);
        groupName.setTextColor(Color.argb(255, 48, 48, 48));
        TextView totalView = (TextView) v.findViewById(R.id.tv_total);
        ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progress);

        // A null total falls back to the number of devices in deviceInfoList, else "0"; for
        // example a null total with 3 devices shows "(3)", while an empty string total shows "(0)"
        // even when devices are present.
        String total = mAllCarList.get(groupPosition).total;

        if (total == null && mAllCarList.get(groupPosition).deviceInfoList != null && mAllCarList.get(groupPosition).deviceInfoList.size() > 0) {
            total = mAllCarList.get(groupPosition).deviceInfoList.size() + "";
        } else if (total == null || total.equalsIgnoreCase("")) {
            total = "0";
        }

        // The group whose organizeName equals this literal is shown under the localized
        // default_group label; every other group shows its own name.
        if ("默认组".equals(mAllCarList.get(groupPosition).organizeName)) {
            groupName.setText(mLanguageUtil.getString("default_group"));
            totalView.setText("(" + total + ")");
        } else {
            groupName.setText(mAllCarList.get(groupPosition).organizeName);
            totalView.setText("(" + total + ")");
        }
        // The arrow drawable follows the live expanded state of the list view, not the adapter.
        if (mRefreshView.getRefreshableView().isGroupExpanded(groupPosition)) {
            groupImageView.setBackgroundResource(R.drawable.selected_drop_down);
        } else {
            groupImageView.setBackgroundResource(R.drawable.selected_up_down);
        }

    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void getNetData() {
        // Without mSProxy no request is sent and no group is collapsed.
        if (mSProxy == null) {
            return;
        }
        mSProxy.Method("GetOrganizeForDevList", "all", GlobalData.getUser().orgId + "", "");
        // Collapsing runs over the groups still held from the previous load, after the request has
        // gone out.
        for (int i = 0; i < mAllCarList.size(); i++) {
            mRefreshView.getRefreshableView().collapseGroup(i);
        }
    }

    @Override
    public void getChildNetData(int groupPos, int pageNo) {
        // groupPos must be a valid index into mAllCarList; the page number is sent as a string,
        // starting at 0 from GroupClick.
        mSProxy.Method("GetDeviceByOrgIdForDevList", "all", GlobalData.getUser().orgId, mAllCarList.get(groupPos).id, pageNo + "");
    }

    @Override
    public void loadMoreClick(int groupPosition, int nextPage) {
        // The dialog is closed by either child-reply branch in onEventMainThread, success or
        // failure.
        showProgressDialog(R.string.common_wait_text, false);
        // Group position and page are kept in fields because the reply event carries no group
        // position, and the success handler reads them back.
        mGroupPosition = groupPosition;
        mNextPage = nextPage;
        mSProxy.Method("GetDeviceByOrgIdForDevList", "all", GlobalData.getUser().orgId, mAllCarList.get(mGroupPosition).id, nextPage + "");
    }
}
