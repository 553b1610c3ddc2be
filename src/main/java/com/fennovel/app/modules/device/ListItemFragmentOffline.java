/*
 * Shows the offline tab of a device list as expandable organization groups, each holding its
 * devices. getNetData asks the service proxy for the group list, and the replies arrive later as
 * EventBus models in onEventMainThread. That handler fills the adapter's groups, loads the first
 * group's devices from the same reply and updates the tab titles. Expanding an unloaded group
 * calls getChildNetData, and loadMoreClick asks for a further page; the two replies are told apart
 * by their caller string and merged into the adapter. A sort change either re-sorts the child
 * lists in place or reloads, and mNeedRefresh holds a reload back until setUserVisibleHint reports
 * the tab visible.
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
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListItemFragmentOffline extends ListItemFragment {

    /**
     * Groups from the latest organization reply; every groupPosition used below indexes into this
     * list, so it must stay in step with the adapter's groups. An empty list is read by
     * setUserVisibleHint as not loaded yet.
     */
    private List<DevListOrganize> mOfflineCarList = new ArrayList<DevListOrganize>();
    /**
     * Counts from the last organization reply, used only to build the tab titles.
     */
    private int mOnSize, mOffSize, mActiveSize, mAllSize;
    private String mGroupId;
    /**
     * Header views of the group clicked last; its spinner is cleared by any device reply from this
     * class, whichever group that reply was for.
     */
    public DeviceListAdapter.GroupHolder mHolder;
    /**
     * True when default sorting was chosen while the tab was hidden, so a reload is owed on the
     * next show.
     */
    private boolean mNeedRefresh = false;
    /**
     * Group and page of the latest loadMoreClick; the load-more reply is applied to whatever
     * values were stored last.
     */
    private int mGroupPosition = 0;
    private int mNextPage = 0;

    /**
     * Checks each event against three independent cases: the organization list, a device page, and
     * the refresh broadcast. Replies count only when their caller names this class, so replies
     * meant for sibling tabs are skipped even when they share a flag.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void onEventMainThread(EventBusModel model) {
        if (model.flag.equals(C.message.getSuccessFlag("GetOrganizeForDevList"))
                && model.caller.equals("ListItemFragmentOffline.getNetData")) {
            PackageModel packageModel = model.getData();
            {
                switch (packageModel.code) {
                    case 0:
                        // isNullRecord means the server found no offline groups, so the off tab is
                        // set to 0 and the empty view is shown.
                        if (!packageModel.isNullRecord) {
                            mOfflineCarList = ((DevListData) packageModel.getData()).orgList;


                            if (mOfflineCarList.size() == 0) {
                                mLoadingView.setVisibility(View.VISIBLE);
                                mLoadingView.showNoResultData();
                            } else {
                                mOnSize = ((DevListData) packageModel.getData()).onlineNum;
                                mOffSize = ((DevListData) packageModel.getData()).offlineNum;
                                mActiveSize = ((DevListData) packageModel.getData()).inActiveNum;
                                mAllSize = ((DevListData) packageModel.getData()).total;
                                // Tab titles are rewritten only while ListFragment.mDevTotal is
                                // under 1000; at 1000 or more this handler leaves them as they
                                // are.
                                if (ListFragment.mDevTotal < 1000) {
                                    ListFragment.mTab.setTabText(0, String.format(mLanguageUtil.getString("main_list_title_all"), mAllSize));
                                    ListFragment.mTab.setTabText(1, String.format(mLanguageUtil.getString("main_list_title_on"), mOnSize));
                                    ListFragment.mTab.setTabText(2, String.format(mLanguageUtil.getString("main_list_title_off"), mOffSize));
                                    ListFragment.mTab.setTabText(3, String.format(mLanguageUtil.getString("main_list_title_active"), mActiveSize));
                                }

                                mAdapter.setGroupData(mOfflineCarList);

                                // Only the first group's children come from this reply, in the
                                // order set by the sort flag; other groups load when expanded.
                                // setChildData with this one-entry map replaces any children
                                // cached for other groups.
                                Map<String, List<Device>> map = new HashMap<String, List<Device>>();
                                map.put(mOfflineCarList.get(0).id, mOfflineCarList.get(0).getDevicePyList(ListFragment.isSortByChinese));

                                mAdapter.setChildData(map);
                                // The map always has exactly one entry here, so group 0 is always
                                // expanded with animation.
                                if (map.size() > 0)
                                    mRefreshView.getRefreshableView().expandGroup(0, true);
                                mAdapter.notifyDataSetChanged();
                                mLoadingView.setVisibility(View.GONE);
                            }

                        } else {
                            ListFragment.mTab.setTabText(2, String.format(mLanguageUtil.getString("main_list_title_off"), 0));
                            mLoadingView.setVisibility(View.VISIBLE);
                            mLoadingView.showNoResultData();
                        }
                        break;
                    default:
                        ToastUtil.showToast(getActivity(), RetCode.getCodeMsg(getActivity(), packageModel.code));
                        mLoadingView.setVisibility(View.VISIBLE);
                        mLoadingView.showNoResultData();
                        break;
                }
                // Runs for success and error codes alike, so the pull-to-refresh spinner always
                // stops.
                mRefreshView.onRefreshComplete();
            }
        } else if (model.flag.equals(C.message.getFailureFlag("GetOrganizeForDevList"))
                && model.caller.equals("ListItemFragmentOffline.getNetData")) {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.showNetworkError();
            mRefreshView.onRefreshComplete();
        }

        if (model.flag.equals(C.message.getSuccessFlag("GetDeviceByOrgIdForDevList"))
                && (model.caller.equals("ListItemFragmentOffline.getChildNetData")
                || model.caller.equals("ListItemFragmentOffline.loadMoreClick"))) {
            // mHolder stays null until a group header is clicked, so a reply that comes first
            // skips the spinner reset.
            if (mHolder != null) {
                mHolder.progressBar.setVisibility(View.GONE);
                mHolder.mTotal.setVisibility(View.VISIBLE);
            }
            // Closes the dialog opened by loadMoreClick; a plain expand reply runs it too.
            closeProgressDialog();
            PackageModel packageModel = model.getData();
            switch (packageModel.code) {
                case 0:
                    if (!packageModel.isNullRecord) {
                        if (model.caller.equals("ListItemFragmentOffline.loadMoreClick")) {
                            // Stores the page just loaded on the group, so the next load-more can
                            // follow on from it.
                            mAdapter.getGroup(mGroupPosition).setPageNo(mNextPage);
                            // Appends in place to the adapter's existing child list, re-sorted under
                            // Chinese sorting.
                            mAdapter.getChildList(mGroupPosition).addAll((Collection) packageModel.getData());
                            if (ListFragment.isSortByChinese) {
                                Collections.sort(mAdapter.getChildList(mGroupPosition), hanziComparator);
                            }
                            mAdapter.notifyDataSetChanged();
                        } else {
                            Map<String, List<Device>> map = new HashMap<String, List<Device>>();
                            List<Device> deviceList = (List<Device>) packageModel.getData();
                            if (ListFragment.isSortByChinese) {
                                Collections.sort(deviceList, hanziComparator);
                            }
                            // The list is keyed by the group the request was for, not by the
                            // group that was clicked last.
                            map.put((String) model.params.get("groupId"), deviceList);
                            // addChildData merges this one group into the existing child data
                            // instead of replacing it as setChildData does.
                            mAdapter.addChildData(map);
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // An empty record and a non-zero code both show the no_group_data toast
                        // and leave the adapter unchanged.
                        ToastUtil.showToast(getActivity(), mLanguageUtil.getString("no_group_data"));
                    }
                    break;
                default:
                    ToastUtil.showToast(getActivity(), mLanguageUtil.getString("no_group_data"));
                    break;
            }

        } else if (model.flag.equals(C.message.getFailureFlag("GetDeviceByOrgIdForDevList"))
                && (model.caller.equals("ListItemFragmentOffline.getChildNetData")
                || model.caller.equals("ListItemFragmentOffline.loadMoreClick"))) {
            if (mHolder != null) {
                mHolder.progressBar.setVisibility(View.GONE);
                mHolder.mTotal.setVisibility(View.VISIBLE);
            }
            closeProgressDialog();
            showToast(getString(R.string.protocol_send_failure_and_error_code));
            // Redraws the list after the failure so the header shows its total again.
            mAdapter.notifyDataSetChanged();
        }
        // TYPE_REFRESH_DATE on this flag asks every list tab to reload.
        if (ListFragment.FLAG_REFRESH_DATE.equals(model.flag) && model.type == EventBusModel.TYPE_REFRESH_DATE) {
            // The refresh broadcast is handled whatever the caller, so every tab listening on this
            // flag reloads.
            refresh();
            Log.e("devlist", "刷新数据 ====================" + getClass().getSimpleName());
        }
    }

    /**
     * Returns early before any groups are loaded. Under Chinese sorting each loaded child list is
     * sorted in place, with no network call. The default order is restored by reloading from the
     * server rather than by local sorting.
     */
    public void onEventMainThread(EventM.DeviceSortE event) {
        if (null == mOfflineCarList || mOfflineCarList.size() == 0 || null == mOfflineCarList.get(0)) {
            return;
        }
        if (ListFragment.isSortByChinese) {
            mNeedRefresh = false;
            LogUtil.i("OffLine 切换到 用中文首字母排序");

            DockingExpandableListView realListView = mRefreshView.getRefreshableView();
            for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                if (mAdapter.getChildList(i) != null) Collections.sort(mAdapter.getChildList(i), hanziComparator);
                // Collapsing and re-expanding a group that was open makes it show its rows in the
                // new order; closed groups stay closed.
                boolean isExpand = realListView.isGroupExpanded(i);
                realListView.collapseGroup(i);
                if (isExpand)
                    realListView.expandGroup(i);

            }
            mAdapter.notifyDataSetChanged();
        } else {
            // The reload runs only while this tab is visible; otherwise mNeedRefresh records it
            // for setUserVisibleHint.
            if (getUserVisibleHint()) {
                mNeedRefresh = false;
                LogUtil.i("OffLine 切换到 默认排序 刷新数据");
                for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                    mRefreshView.getRefreshableView().collapseGroup(i);
                }
                mRefreshView.setRefreshing();
                getNetData();
            } else {
                // Not visible: defer the reload until the tab is shown again
                LogUtil.i("OffLine  切换到 默认排序 等会刷新");
                mNeedRefresh = true;
            }
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (mNeedRefresh) {
                mNeedRefresh = false;
                LogUtil.i("OffLine 切换到 显示中 以默认排序 刷新数据");
                for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                    mRefreshView.getRefreshableView().collapseGroup(i);
                }
                mRefreshView.setRefreshing();
                getNetData();
            } else if (mOfflineCarList.size() == 0) {
                if (mRefreshView != null) {
                    mRefreshView.setRefreshing();
                    getNetData();
                }
            }
        }
    }

    @Override
    public void GroupClick(final ExpandableListView parent, View v, int groupPosition, long id) {
        mHolder = (DeviceListAdapter.GroupHolder) v.getTag();
        if (!parent.isGroupExpanded(groupPosition)) {
            mGroupId = mOfflineCarList.get(groupPosition).id;
            if (mAdapter.getChildData().size() < 0 || !mAdapter.getChildData().containsKey(mOfflineCarList.get(groupPosition).id)) {
                mHolder.progressBar.setVisibility(View.VISIBLE);
                mHolder.mTotal.setVisibility(View.GONE);
                getChildNetData(groupPosition, 0);
            }
        }
    }

    @Override
    public void DockingHeaderUpdate(View view, int groupPosition, boolean showHeader) {
        ImageView groupImgAdd = (ImageView) view.findViewById(R.id.iv_groupaddimg);
        TextView groupname = (TextView) view.findViewById(R.id.tv_groupname);

        groupname.setTextColor(Color.argb(0xff, 0x30, 0x30, 0x30));
        TextView total = (TextView) view.findViewById(R.id.tv_total);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress);

        String totalStr = mOfflineCarList.get(groupPosition).total;
        if (totalStr == null && mOfflineCarList.get(groupPosition).deviceInfoList != null && mOfflineCarList.get(groupPosition).deviceInfoList.size() > 0) {
            totalStr = mOfflineCarList.get(groupPosition).deviceInfoList.size() + "";
        } else if (totalStr == null || totalStr.equalsIgnoreCase("")) {
            totalStr = "0";
        }

        // The group whose name equals this literal is shown with the localized default_group text
        // instead of its stored name.
        if ("默认组".equals(mOfflineCarList.get(groupPosition).organizeName)) {
            groupname.setText(mLanguageUtil.getString("default_group"));
            total.setText("(" + totalStr + ")");
        } else {
            groupname.setText(mOfflineCarList.get(groupPosition).organizeName);
            total.setText("(" + totalStr + ")");
        }

        // The arrow icon follows the group's current expanded state.
        if (mRefreshView.getRefreshableView().isGroupExpanded(groupPosition)) {
            groupImgAdd.setBackgroundResource(R.drawable.selected_drop_down);
        } else {
            groupImgAdd.setBackgroundResource(R.drawable.selected_up_down);
        }
    }

    @Override
    public void getNetData() {
        if (mSProxy == null) {
            return;
        }
        mSProxy.Method("GetOrganizeForDevList", "offline", "" + GlobalData.getUser().orgId, "");
        for (int i = 0; i < mOfflineCarList.size(); i++) {
            mRefreshView.getRefreshableView().collapseGroup(i);
        }

    }

    @Override
    public void getChildNetData(int groupPosition, int pageNo) {
        mSProxy.Method("GetDeviceByOrgIdForDevList", "offline", GlobalData.getUser().orgId, mOfflineCarList.get(groupPosition).id, "" + pageNo);
    }

    @Override
    public void loadMoreClick(final int groupPosition, int nextPage) {
        showProgressDialog(R.string.common_wait_text, false);
        mGroupPosition = groupPosition;
        mNextPage = nextPage;
        mSProxy.Method("GetDeviceByOrgIdForDevList", "offline", GlobalData.getUser().orgId, mOfflineCarList.get(groupPosition).id, "" + nextPage);
    }
}
