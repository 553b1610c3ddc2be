/*
 * Lists the user's online devices as groups in an expandable list with a docking header.
 * getNetData requests the groups and the reply comes back through onEventMainThread, which takes
 * only replies tagged with this fragment's caller strings. That handler fills the adapter, updates
 * the tab counts, loads the first group's devices and expands it. Other groups fetch page 0 when
 * first expanded (GroupClick to getChildNetData), and loadMoreClick stores the group and page so
 * its reply is appended. Sort events re-sort in place for Chinese order; for default order they
 * reload, and if the fragment is hidden the reload waits in mNeedRefresh until setUserVisibleHint.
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

/*
 * 在线分组
 */

public class ListItemFragmentOnline extends ListItemFragment {
    /**
     * Groups from the last organize reply; positions here match adapter group positions, which
     * GroupClick, DockingHeaderUpdate and the request methods all index by.
     */
    private List<DevListOrganize> mOnlineCarList = new ArrayList<>();
    /**
     * Set when default sorting is chosen while the fragment is hidden; setUserVisibleHint consumes
     * it and reloads.
     */
    private boolean mNeedRefresh = false;
    private String mGroupId;
    /**
     * Header holder of the last clicked group, kept so the device reply can hide its spinner and
     * show its count again.
     */
    public DeviceListAdapter.GroupHolder mHolder;

    /**
     * Status counts from the organize reply, written into the four tab titles.
     */
    private int mOnSize;
    private int mOffSize;
    private int mActiveSize;
    private int mAllSize;
    /**
     * Group and page of the pending load-more request, read back when its reply arrives to choose
     * the list to append to.
     */
    private int mGroupPosition = 0;
    private int mNextPage = 0;

    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onEventMainThread(EventBusModel em) {
        // 获取所有在线分组
        if (em.flag.equals(C.message.getSuccessFlag("GetOrganizeForDevList"))
                && em.caller.equals("ListItemFragmentOnline.getNetData")) {
            // A reply is handled only when both its flag and its caller match, so replies to other
            // callers of the same method are ignored.
            PackageModel model = em.getData();

            if (model.code == 0) {
                if (!model.isNullRecord) {
                    // The whole group list is replaced; earlier groups are dropped rather than
                    // merged.
                    mOnlineCarList = ((DevListData) model.getData()).orgList;
                    if (mOnlineCarList.size() == 0) {
                        mLoadingView.setVisibility(View.VISIBLE);
                        mLoadingView.showNoResultData();
                    } else {
                        mOnSize = ((DevListData) model.getData()).onlineNum;
                        mOffSize = ((DevListData) model.getData()).offlineNum;
                        mActiveSize = ((DevListData) model.getData()).inActiveNum;
                        mAllSize = ((DevListData) model.getData()).total;
                        // Tab titles are rewritten only while ListFragment.mDevTotal is below
                        // 1000; otherwise they keep their previous text.
                        if (ListFragment.mDevTotal < 1000) {
                            ListFragment.mTab.setTabText(0, String.format(mLanguageUtil.getString("main_list_title_all"), mAllSize));
                            ListFragment.mTab.setTabText(1, String.format(mLanguageUtil.getString("main_list_title_on"), mOnSize));
                            ListFragment.mTab.setTabText(2, String.format(mLanguageUtil.getString("main_list_title_off"), mOffSize));
                            ListFragment.mTab.setTabText(3, String.format(mLanguageUtil.getString("main_list_title_active"), mActiveSize));
                        }
                        mAdapter.setGroupData(mOnlineCarList);
                        Map<String, List<Device>> mapDom = new HashMap<String, List<Device>>();
                        // Only the first group's devices come with the organize reply, ordered by
                        // getDevicePyList according to isSortByChinese; the other groups load when
                        // expanded. The map always has this one entry, so group 0 is always
                        // expanded.
                        mapDom.put(mOnlineCarList.get(0).id, mOnlineCarList.get(0).getDevicePyList(ListFragment.isSortByChinese));
                        mAdapter.setChildData(mapDom);
                        //设置第一次进入页面时候，默认打开第一项
                        if (mapDom.size() > 0) {
                            mRefreshView.getRefreshableView().expandGroup(0, true);
                        }

                        mAdapter.notifyDataSetChanged();
                        mLoadingView.setVisibility(View.GONE);
                    }
                } else {
                    // An empty-record reply sets the online tab to 0 and shows the no-result view.
                    ListFragment.mTab.setTabText(1, String.format(mLanguageUtil.getString("main_list_title_on"), 0));
                    mLoadingView.setVisibility(View.VISIBLE);
                    mLoadingView.showNoResultData();
                }
            } else {
                ToastUtil.showToast(getActivity(), RetCode.getCodeMsg(getActivity(), model.code));
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showNoResultData();
            }

            // The pull-to-refresh indicator is stopped after success, empty, and error-code
            // replies alike.
            mRefreshView.onRefreshComplete();
        } else if (em.flag.equals(C.message.getFailureFlag("GetOrganizeForDevList"))
                && em.caller.equals("ListItemFragmentOnline.getNetData")) {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.showNetworkError();
            mRefreshView.onRefreshComplete();
        }

        // Device replies come from two callers: getChildNetData for a group's first page and
        // loadMoreClick for later pages.
        if (em.flag.equals(C.message.getSuccessFlag("GetDeviceByOrgIdForDevList"))
                && (em.caller.equals("ListItemFragmentOnline.getChildNetData") || em.caller.equals("ListItemFragmentOnline.loadMoreClick"))) {
            // 获取所有在线分组后获取组下设备信息
            if (mHolder != null) {
                mHolder.progressBar.setVisibility(View.GONE);
                mHolder.mTotal.setVisibility(View.VISIBLE);
            }
            // Closes the wait dialog opened by loadMoreClick; for a first-page load it only clears
            // a dialog if one exists.
            this.closeProgressDialog();
            final PackageModel model = em.getData();
            if (model.code == 0) {
                if (!model.isNullRecord) {
                    if (em.caller.equals("ListItemFragmentOnline.loadMoreClick")) {
                        // Load more records the new page number on the group and appends the
                        // devices to its existing child list. Under Chinese sorting the combined
                        // list is sorted again.
                        mAdapter.getGroup(mGroupPosition).setPageNo(mNextPage);
                        mAdapter.getChildList(mGroupPosition).addAll((Collection<? extends Device>) model.getData());
                        if (ListFragment.isSortByChinese) {
                            Collections.sort(mAdapter.getChildList(mGroupPosition), hanziComparator);
                        }
                    } else {
                        Map<String, List<Device>> mapDom = new HashMap<>();
                        List<Device> deviceList = (List<Device>) model.getData();
                        // Under Chinese sorting the group's list is sorted here and again after
                        // each appended page.
                        if (ListFragment.isSortByChinese) {
                            Collections.sort(deviceList, hanziComparator);
                        }
                        // The first page is keyed by the groupId sent with the request and merged
                        // into the adapter's child map.
                        mapDom.put((String) em.params.get("groupId"), deviceList);
                        mAdapter.addChildData(mapDom);
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    ToastUtil.showToast(getActivity(), mLanguageUtil.getString("no_group_data"));
                }

            } else {
                ToastUtil.showToast(getActivity(), mLanguageUtil.getString("no_group_data"));
            }
        } else if (em.flag.equals(C.message.getFailureFlag("GetDeviceByOrgIdForDevList"))
                && (em.caller.equals("ListItemFragmentOnline.getChildNetData") || em.caller.equals("ListItemFragmentOnline.loadMoreClick"))) {
            if (mHolder != null) {
                mHolder.progressBar.setVisibility(View.GONE);
                mHolder.mTotal.setVisibility(View.VISIBLE);
            }
            this.closeProgressDialog();
            // A transport failure still refreshes the adapter so the header drops its spinner
            // state.
            showToast(getString(R.string.protocol_send_failure_and_error_code));
            mAdapter.notifyDataSetChanged();
        }


        // Reload request broadcast by flag and type.
        if (ListFragment.FLAG_REFRESH_DATE.equals(em.flag) && em.type == EventBusModel.TYPE_REFRESH_DATE) { //刷新页面
            // A broadcast refresh event reloads through the parent's refresh().
            refresh();
            Log.e("lzx", "刷新数据 ====================" + getClass().getSimpleName());
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // A pending default-sort reload runs first: it collapses every group, reloads, and
            // returns so the check below sends no second request.
            if (mNeedRefresh) {
                mNeedRefresh = false;
                LogUtil.i("Online 切换到 显示中 以默认排序 刷新数据");
                for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                    mRefreshView.getRefreshableView().collapseGroup(i);
                }
                mRefreshView.setRefreshing();
                getNetData();
                return;
            }

            // Otherwise data is loaded only when no groups are held yet and the refresh view
            // exists.
            if (mOnlineCarList.size() == 0 && mRefreshView != null) {
                mRefreshView.setRefreshing();
                getNetData();
            }
        }
    }

    public void onEventMainThread(EventM.DeviceSortE e) {
        // Sort events before any groups have loaded are ignored.
        if (mOnlineCarList == null || mOnlineCarList.size() == 0) {
            return;
        }
        if (mOnlineCarList.get(0) == null) {
            return;
        }
        //升序（首字母）
        if (ListFragment.isSortByChinese) {
            mNeedRefresh = false;
            LogUtil.i("Online 切换到 用中文首字母排序");
            DockingExpandableListView dockingExpandableListView = mRefreshView.getRefreshableView();
            // Each loaded child list is sorted in place; expanded groups are collapsed and
            // expanded again so their rows rebuild in the new order with the same expansion state.
            for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                if (mAdapter.getChildList(i) != null) Collections.sort(mAdapter.getChildList(i), hanziComparator);
                boolean isExpand = dockingExpandableListView.isGroupExpanded(i);
                dockingExpandableListView.collapseGroup(i);
                if(isExpand){
                    dockingExpandableListView.expandGroup(i);
                }
            }
            mAdapter.notifyDataSetChanged();
        }
        //序号
        else {
            // Default order comes from the server, so it needs a reload; a hidden fragment only
            // flags it for later.
            if (this.getUserVisibleHint()) {
                mNeedRefresh = false;
                LogUtil.i("Online 切换到 默认排序 刷新数据");
                for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                    mRefreshView.getRefreshableView().collapseGroup(i);
                }
                mRefreshView.setRefreshing();
                getNetData();
            } else {
                LogUtil.i("Online  切换到 默认排序 等会刷新");
                mNeedRefresh = true;
            }
        }
    }

    /**
     * 点击组的回调方法
     */
    @Override
    public void GroupClick(ExpandableListView listview, View tagView, int groupPosition, long id) {
        // The holder is stored so the device reply can reset this header's spinner.
        mHolder = (DeviceListAdapter.GroupHolder) tagView.getTag();
        // Devices are fetched only when the group is being expanded and its id has no cached child
        // list; expanding again reuses the cache.
        if (!listview.isGroupExpanded(groupPosition)) {
            mGroupId = mOnlineCarList.get(groupPosition).id;
            if (mAdapter.getChildData().size() < 0
                    || !mAdapter.getChildData().containsKey(mOnlineCarList.get(groupPosition).id)) {
                mHolder.progressBar.setVisibility(View.VISIBLE);
                mHolder.mTotal.setVisibility(View.GONE);
                getChildNetData(groupPosition, 0);
            }
        }
    }

    @Override
    public void DockingHeaderUpdate(View headerView,int position, boolean headerLaySettled) {
        ImageView groupImageView = (ImageView) headerView.findViewById(R.id.iv_groupaddimg);
        TextView textView = (TextView) headerView.findViewById(R.id.tv_groupname);
        textView.setTextColor(Color.argb(0xFF, 0x30, 0x30, 0x30));

        TextView total = (TextView) headerView.findViewById(R.id.tv_total);
        ProgressBar progressBar = (ProgressBar) headerView.findViewById(R.id.progress);

        // Count text is the server total, or the size of deviceInfoList when the total is null, or
        // "0" otherwise; e.g. total null with 12 devices shows "(12)".
        String count = mOnlineCarList.get(position).total;
        if(count==null&&mOnlineCarList.get(position).deviceInfoList!=null&&mOnlineCarList.get(position).deviceInfoList.size()>0){
            count =mOnlineCarList.get(position).deviceInfoList.size()+"";
        }else if(count==null||count.equalsIgnoreCase("")){
            count = "0";
        }
        // The server's default-group name is replaced by the localized default_group string.
        if ("默认组".equals(mOnlineCarList.get(position).organizeName)) {
            textView.setText(mLanguageUtil.getString("default_group"));
            total.setText("(" + count + ")");
        } else {
            textView.setText(mOnlineCarList.get(position).organizeName);
            total.setText("(" + count + ")");
        }

        // The arrow image follows the group's current expansion state.
        if (mRefreshView.getRefreshableView().isGroupExpanded(position)){
            groupImageView.setBackgroundResource(R.drawable.selected_drop_down);
        }else {
            groupImageView.setBackgroundResource(R.drawable.selected_up_down);
        }
    }


    /**
     * 获取数据
     */
    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void getNetData() {
        // Without a service proxy no request is sent and the list stays as it is.
        if (mSProxy == null) {
            return;
        }
        // Requests the online groups of the user's organisation; the reply is handled in
        // onEventMainThread.
        mSProxy.Method("GetOrganizeForDevList", "online", "" + GlobalData.getUser().orgId, "");

        //列表刷新时，收起所有分组
        for (int i = 0; i < mOnlineCarList.size(); i++) {
            mRefreshView.getRefreshableView().collapseGroup(i);
        }
    }

    @Override
    public void getChildNetData(int groupPosition, int pageNo) {
        mSProxy.Method("GetDeviceByOrgIdForDevList", "online", GlobalData.getUser().orgId,
                mOnlineCarList.get(groupPosition).id, "" + pageNo);
    }

    @Override
    public void loadMoreClick(int groupPosition, int nextPage) {
        // A non-cancelable dialog blocks further taps until the device reply closes it on success
        // or failure.
        showProgressDialog(R.string.common_wait_text, false);
        // Stored because the reply handler uses them to find the group and record its page.
        mGroupPosition = groupPosition;
        mNextPage = nextPage;
        mSProxy.Method("GetDeviceByOrgIdForDevList", "online", GlobalData.getUser().orgId,
                mOnlineCarList.get(mGroupPosition).id, "" + nextPage);
    }
}
