/*
 * Base class for each device list tab: it builds a pull-to-refresh expandable list with a docking
 * group header and a DeviceListAdapter, then sends refresh, network retry, load-more taps, group
 * clicks and header updates to abstract methods that each subclass implements. It registers with
 * EventBus in onCreate and unregisters in onDestroy, and subclasses handle posted events in
 * onEventMainThread. mListFragment is taken from the root activity once the activity has been
 * created.
 */
package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.fennovel.app.R;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.modules.device.adapter.DeviceListAdapter;
import com.fennovel.app.modules.device.listener.LoadMoreListener;
import com.fennovel.app.utils.HanziComparator;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.dockexpandablelistView.controller.IDockingHeaderUpdateListener;
import com.fennovel.app.views.dockexpandablelistView.view.DockingExpandableListView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshBase;
import com.fennovel.app.views.pulltorefresh.PullToRefreshExpandableListView;

import de.greenrobot.event.EventBus;

public abstract class ListItemFragment extends BaseFragment implements LoadingView.onNetworkRetryListener {
	protected LoadingView mLoadingView;
	protected PullToRefreshExpandableListView mRefreshView;
	public DeviceListAdapter mAdapter;
	protected ListFragment mListFragment;
	protected HanziComparator hanziComparator = new HanziComparator();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// mListFragment stays null when no root activity is set, so subclasses reading it must
		// handle that case.
		if (mRootActivity != null)
			mListFragment = mRootActivity.mListFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.device_list_item_fragment, container, false);
		mLoadingView = (LoadingView) rootView.findViewById(R.id.common_loadingview);
		mLoadingView.setNetworkRetryListener(this);
		mRefreshView = (PullToRefreshExpandableListView) rootView.findViewById(R.id.common_listview);

		// The adapter is given the inner expandable list it renders into, not the pull-to-refresh
		// wrapper.
		mAdapter = new DeviceListAdapter(getActivity(), mRefreshView.getRefreshableView());

		mAdapter.setLoadMoreListener(new LoadMoreListener() {
			@Override
			public void onLoad(int groupPosition, int pageNo) {
				// Load-more taps in the adapter are forwarded with the group position and the
				// page number.
				loadMoreClick(groupPosition, pageNo);
			}
		});
		// Only a pull down from the top triggers refresh; paging is done through the adapter's
		// load-more callback instead.
		mRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// Removes the default expand arrow from group rows.
		mRefreshView.getRefreshableView().setGroupIndicator(null);

		// 设置滑动的时候ListView的效果
		mRefreshView.getRefreshableView().setOverScrollMode(View.OVER_SCROLL_NEVER);
		// The header is inflated from the group row layout with the list as parent but not
		// attached; DockingHeaderUpdate fills it for whichever group is docked.
		View view = getActivity().getLayoutInflater().inflate(R.layout.misc_ui_devicegroup_bomb_parent_item, mRefreshView.getRefreshableView(),
				false);

		mRefreshView.getRefreshableView().setDockingHeader(view, new IDockingHeaderUpdateListener() {

			@Override
			public void onUpdate(View dockingHeader, int groupPosition, boolean isExpanded) {
				DockingHeaderUpdate(dockingHeader, groupPosition, isExpanded);
			}
		});
		mRefreshView.getRefreshableView().setAdapter(mAdapter);
		mRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<DockingExpandableListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<DockingExpandableListView> refreshView) {
				refresh();
			}

		});
		mRefreshView.getRefreshableView().setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				GroupClick(parent, v, groupPosition, id);
				// Returning false lets the list still expand or collapse the group after
				// GroupClick runs.
				return false;
			}
		});
		return rootView;
	}

	/**
	 * get Network DeviceList Data
	 */
	public abstract void getNetData();

	/**
	 * 刷新数据
	 */
	public void refresh() {
		// A pull-to-refresh and a network retry both reload through getNetData.
		getNetData();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fennovel.app.views.LoadingView.onNetworkRetryListener#
	 * onNetworkRetryEvent()
	 */
	@Override
	public void onNetworkRetryEvent() {
		getNetData();
	}

	/**
	 * 需要重写的
	 */
	@Override
	public void initNavigationBar() {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fennovel.app.modules.BaseFragment#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so no events reach a destroyed fragment.
		EventBus.getDefault().unregister(this);
	}

	public abstract void onEventMainThread(EventBusModel eventBusModel);

	/**
	 * 加载分组的子项数据
	 * 
	 * @param groupPosition
	 * @param page
	 */
	public abstract void getChildNetData(int groupPosition, int page);

	public abstract void loadMoreClick(int groupPosition, int page);

	public abstract void GroupClick(ExpandableListView parent, View v, int groupPosition, long id);

	public abstract void DockingHeaderUpdate(View dockingHeader, int groupPosition, boolean isExpanded);

}
