/*
 * Shows the active tab of the device list as expandable groups of devices, fed by asynchronous
 * proxy requests whose answers arrive as event-bus messages. getNetData asks for the group list,
 * and the first reply fills the groups and the first group's devices. GroupClick and loadMoreClick
 * then request one group's devices by page, and the reply is matched to its request through the
 * caller string. A sort-mode event either re-sorts the loaded lists in place or reloads them.
 * mNeedRefresh carries a deferred reload until setUserVisibleHint shows the tab.
 */
package com.fennovel.app.modules.device;

import android.graphics.Color;
import android.os.Build;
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

public class ListItemFragmentActive extends ListItemFragment {
    /**
     * Group list from the last successful group reply; GroupClick, DockingHeaderUpdate and the
     * child requests index into it by group position.
     */
    private List<DevListOrganize> mUnboundCarList = new ArrayList<>();
    private int mOnSize;
    private int mOffSize;
    private int mActiveSize;
    private int mAllSize;
    /**
     * Header holder of the last clicked group, kept so the device reply can hide its spinner and
     * show its total again.
     */
    public DeviceListAdapter.GroupHolder mHolder;
    private String mGroupId;

    /**
     * Set when default sort is chosen while the tab is hidden, so the reload waits until
     * setUserVisibleHint reports the tab visible.
     */
    private boolean mNeedRefresh = false;

    /**
     * Group position saved by loadMoreClick and read back when its page arrives.
     */
    private int mGroupPosition = 0;
    /**
     * Page number saved by loadMoreClick and stored on the group once that page has been appended.
     */
    private int mNextPage = 0;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void onEventMainThread(EventBusModel eventBusModel) {
        // Handles only group-list replies tagged with this fragment's getNetData caller, so
        // replies meant for sibling tabs are skipped.
        if (eventBusModel.flag.equals(C.message.getSuccessFlag("GetOrganizeForDevList")) && eventBusModel.caller.equals("ListItemFragmentActive.getNetData")) {
            PackageModel packageModel = eventBusModel.getData();
            if (packageModel.code == 0) {
                if (!packageModel.isNullRecord) {
                    // Replaces the group list wholesale, so the header indexes used later follow
                    // the newest reply.
                    mUnboundCarList = (((DevListData) packageModel.getData()).orgList);
                    if (mUnboundCarList.size() == 0) {
                        mLoadingView.setVisibility(View.VISIBLE);
                        mLoadingView.showNoResultData();
                    } else {
                        mOnSize = (((DevListData) packageModel.getData()).onlineNum);
                        mOffSize = (((DevListData) packageModel.getData()).offlineNum);
                        mActiveSize = (((DevListData) packageModel.getData()).inActiveNum);
                        mAllSize = (((DevListData) packageModel.getData()).total);

                        // The tab titles are rewritten with these counts only while
                        // ListFragment.mDevTotal is below 1000; otherwise they keep their earlier
                        // text.
                        if (ListFragment.mDevTotal < 1000) {
                            ListFragment.mTab.setTabText(0, String.format(mLanguageUtil.getString("main_list_title_all"), mAllSize));
                            ListFragment.mTab.setTabText(1, String.format(mLanguageUtil.getString("main_list_title_on"), mOnSize));
                            ListFragment.mTab.setTabText(2, String.format(mLanguageUtil.getString("main_list_title_off"), mOffSize));
                            ListFragment.mTab.setTabText(3, String.format(mLanguageUtil.getString("main_list_title_active"), mActiveSize));
                        }

                        mAdapter.setGroupData(mUnboundCarList);
                        Map<String, List<Device>> map = new HashMap<>();

                        // Only the first group's devices come with the group reply, keyed by its
                        // id; other groups load on demand when clicked.
                        map.put(mUnboundCarList.get(0).id, mUnboundCarList.get(0).getDevicePyList(ListFragment.isSortByChinese));

                        mAdapter.setChildData(map);
                        if (map.size() > 0) {
                            mRefreshView.getRefreshableView().expandGroup(0, true);
                        }
                        mAdapter.notifyDataSetChanged();
                        mLoadingView.setVisibility(View.GONE);
                    }
                } else {
                    // An empty record set resets the active-tab title to a count of zero before
                    // the empty view is shown.
                    ListFragment.mTab.setTabText(3, String.format(mLanguageUtil.getString("main_list_title_active"), 0));
                    mLoadingView.setVisibility(View.VISIBLE);
                    mLoadingView.showNoResultData();
                }
            } else {
                showToast(packageModel.msg);
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showNoResultData();
            }
            // Every success reply ends the pull-to-refresh animation, whether or not it held data.
            mRefreshView.onRefreshComplete();
        } else if (eventBusModel.flag.equals(C.message.getFailureFlag("GetOrganizeForDevList")) && eventBusModel.caller.equals("ListItemFragmentActive.getNetData")) {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.showNetworkError();
            mRefreshView.onRefreshComplete();
        }
        // Device-page replies are accepted from either getChildNetData or loadMoreClick, and the
        // caller decides below whether the page is appended or inserted.
        if (eventBusModel.flag.equals(C.message.getSuccessFlag("GetDeviceByOrgIdForDevList")) && (eventBusModel.caller.equals("ListItemFragmentActive.getChildNetData") || eventBusModel.caller.equals("ListItemFragmentActive.loadMoreClick"))) {
            // mHolder stays null until a group header has been clicked, so the spinner reset is
            // skipped for the first group's data.
            if (mHolder != null) {
                mHolder.progressBar.setVisibility(View.GONE);
                mHolder.mTotal.setVisibility(View.VISIBLE);
            }

            closeProgressDialog();
            PackageModel packageModel = eventBusModel.getData();

            if (packageModel.code == 0) {
                if (!packageModel.isNullRecord) {
                    if (eventBusModel.caller.equals("ListItemFragmentActive.loadMoreClick")) {
                        // The group position and page saved by loadMoreClick decide where the page
                        // is appended and which page number the group records.
                        mAdapter.getGroup(mGroupPosition).setPageNo(mNextPage);
                        // Appends to the existing child list, so a group grows page by page, for
                        // example a 20-device page after a 20-device list gives 40.
                        mAdapter.getChildList(mGroupPosition).addAll((List<Device>) packageModel.getData());
                        if (ListFragment.isSortByChinese) {
                            Collections.sort(mAdapter.getChildList(mGroupPosition), this.hanziComparator);
                        }
                        mAdapter.notifyDataSetChanged();
                    } else {
                        Map<String, List<Device>> map = new HashMap<>();
                        List<Device> devices = ((List<Device>) packageModel.getData());
                        if (ListFragment.isSortByChinese) {
                            // A first load is sorted here; pages appended by load-more are sorted
                            // above.
                            Collections.sort(devices, this.hanziComparator);
                        }
                        // The group id is taken from the request parameters rather than from
                        // mGroupId, which a later click may already have changed.
                        map.put((String) eventBusModel.params.get("groupId"), devices);
                        mAdapter.addChildData(map);
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    ToastUtil.showToast(getActivity(), mLanguageUtil.getString("no_group_data"));
                }
            } else {
                ToastUtil.showToast(getActivity(), mLanguageUtil.getString("no_group_data"));
            }
        } else if (eventBusModel.flag.equals(C.message.getFailureFlag("GetDeviceByOrgIdForDevList")) && (eventBusModel.caller.equals("ListItemFragmentActive.getChildNetData") || eventBusModel.caller.equals("ListItemFragmentActive.loadMoreClick"))) {
            // On failure the header spinner is cleared the same way as on success, so the header
            // does not stay in a loading state.
            if (mHolder != null) {
                mHolder.progressBar.setVisibility(View.GONE);
                mHolder.mTotal.setVisibility(View.VISIBLE);
            }
            closeProgressDialog();
            showToast(getString(R.string.protocol_send_failure_and_error_code));
            mAdapter.notifyDataSetChanged();
        }

        // TYPE_REFRESH_DATE selects this tab's refresh broadcast; other types are ignored here.
        if (ListFragment.FLAG_REFRESH_DATE.equals(eventBusModel.flag) && EventBusModel.TYPE_REFRESH_DATE == eventBusModel.type) {
            // Reloads the whole tab in response to the shared refresh broadcast.
            refresh();
            Log.e("dbg", "刷新数据 ====================" + getClass().getSimpleName());
        }
    }

    /**
     * 树形 设备排序切换监听
     */
    public void onEventMainThread(EventM.DeviceSortE event) {

        // Nothing to sort until at least one group has arrived.
        if (mUnboundCarList == null || mUnboundCarList.size() == 0 || mUnboundCarList.get(0) == null) {
            return;
        }
        if (ListFragment.isSortByChinese) {

            mNeedRefresh = false;
            LogUtil.i("Active 切换到 用中文首字母排序");
            DockingExpandableListView expandableListView = mRefreshView.getRefreshableView();
            for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                // Sorts each loaded child list in place; groups whose devices were never fetched
                // have no list and are left alone.
                if (mAdapter.getChildList(i) != null) Collections.sort(mAdapter.getChildList(i), this.hanziComparator);
                boolean expand = expandableListView.isGroupExpanded(i);
                // Collapsing and then re-expanding only the groups that were open redraws their
                // rows in the new order without changing which groups are open.
                expandableListView.collapseGroup(i);
                if (expand) {
                    expandableListView.expandGroup(i);
                }
            }
            mAdapter.notifyDataSetChanged();
        } else {

            // Switching back to default order needs fresh server data, so a hidden tab only
            // records the request instead of reloading.
            if (!getUserVisibleHint()) {
                LogUtil.i("Active  切换到 默认排序 等会刷新");

                mNeedRefresh = true;
                return;
            }

            mNeedRefresh = false;
            LogUtil.i("Active 切换到 默认排序 刷新数据");
            // Collapses the open groups before the reload, since their positions may not match the
            // new group list.
            for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                mRefreshView.getRefreshableView().collapseGroup(i);
            }
            mRefreshView.setRefreshing();
            getNetData();

        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {

            if (mNeedRefresh) {
                mNeedRefresh = false;
                LogUtil.i("Active 切换到 显示中 以默认排序 刷新数据");
                // Performs the reload deferred by the sort event, and returns so the empty-list
                // check below does not start a second request.
                for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                    mRefreshView.getRefreshableView().collapseGroup(i);
                }
                mRefreshView.setRefreshing();
                getNetData();
                return;
            }

            // First time the tab is shown with no groups loaded, it loads them; the null check
            // covers calls made before the refresh view exists.
            if (mUnboundCarList.size() == 0) {
                if (mRefreshView != null) {
                    mRefreshView.setRefreshing();
                    getNetData();
                }
            }
        }
    }

    @Override
    public void GroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // The header view's tag holds its GroupHolder, and it is kept for the device reply that
        // follows.
        mHolder = (DeviceListAdapter.GroupHolder) v.getTag();
        // Acts only when the group is about to open; collapsing a group sends no request.
        if (!parent.isGroupExpanded(groupPosition)) {
            mGroupId = mUnboundCarList.get(groupPosition).id;

            // Fetches page 0 only when the adapter has no child entry for this group's id, so
            // reopening a loaded group reuses its devices.
            if (!(mAdapter.getChildData().size() >= 0) || !mAdapter.getChildData().containsKey(mUnboundCarList.get(groupPosition).id)) {
                mHolder.progressBar.setVisibility(View.VISIBLE);
                mHolder.mTotal.setVisibility(View.GONE);
                getChildNetData(groupPosition, 0);
            }
        }
    }

    @Override
    public void DockingHeaderUpdate(View header, int position, boolean isExpand) {
        ImageView groupaddimg = (ImageView) header.findViewById(R.id.iv_groupaddimg);
        TextView devicegroupname = (TextView) header.findViewById(R.id.tv_groupname);
        devicegroupname.setTextColor(Color.argb(0xFF, 0x30, 0x30, 0x30));
        TextView total = (TextView) header.findViewById(R.id.tv_total);
        ProgressBar progress = (ProgressBar) header.findViewById(R.id.progress);
        // The header count comes from the server's total; if that is missing it falls back to the
        // devices already attached to the group.
        String totalNum = mUnboundCarList.get(position).total;

        // For example, a null total with three devices attached shows "(3)", while a null total
        // with no devices, or an empty total, shows "(0)".
        if (totalNum == null && mUnboundCarList.get(position).deviceInfoList != null && mUnboundCarList.get(position).deviceInfoList.size() > 0) {
            totalNum = "" + mUnboundCarList.get(position).deviceInfoList.size();
        } else if (totalNum == null) {
            totalNum = "0";
        } else if (totalNum != null && totalNum.equalsIgnoreCase("")) {
            totalNum = "0";
        }

        // The group the server names "默认组" is shown with the localized default_group text instead
        // of its raw name.
        if ("默认组".equals(mUnboundCarList.get(position).organizeName)) {
            devicegroupname.setText(mLanguageUtil.getString("default_group"));
            total.setText("(" + totalNum + ")");
        } else {
            devicegroupname.setText(mUnboundCarList.get(position).organizeName);
            total.setText("(" + totalNum + ")");
        }
        // The arrow image follows the group's current expanded state in the list view.
        if (mRefreshView.getRefreshableView().isGroupExpanded(position)) {
            groupaddimg.setBackgroundResource(R.drawable.selected_drop_down);
        } else {
            groupaddimg.setBackgroundResource(R.drawable.selected_up_down);
        }
    }

    @Override
    public void getNetData() {
        // With no proxy yet, no request is sent and the loading view is left unchanged.
        if (mSProxy == null) {
            return;
        }
        mLoadingView.showLoadingView();
        // Asks for the "unbound" group list of the signed-in user's organization; the reply comes
        // back through onEventMainThread.
        mSProxy.Method("GetOrganizeForDevList", "unbound", "" + GlobalData.getUser().orgId, "");
        // Collapses groups using the size of the old list, since the new one has not arrived yet.
        for (int i = 0; i < mUnboundCarList.size(); i++) {
            mRefreshView.getRefreshableView().collapseGroup(i);
        }
    }

    @Override
    public void getChildNetData(int groupPosition, int nextPage) {
        // Requests one page of devices for the group at groupPosition; the reply is handled in
        // onEventMainThread and added as new child data.
        mSProxy.Method("GetDeviceByOrgIdForDevList", "unbound", GlobalData.getUser().orgId, mUnboundCarList.get(groupPosition).id, "" + nextPage);
    }

    @Override
    public void loadMoreClick(int groupPosition, int nextPage) {
        // A blocking wait dialog is shown, and it is closed by either the success or the failure
        // reply.
        showProgressDialog(R.string.common_wait_text, false);
        // The position and page are saved before the request because the reply carries only the
        // caller string, and the handler reads these fields to know where to append.
        mGroupPosition = groupPosition;
        mNextPage = nextPage;
        mSProxy.Method("GetDeviceByOrgIdForDevList", "unbound", GlobalData.getUser().orgId, mUnboundCarList.get(groupPosition).id, "" + nextPage);
    }
}
