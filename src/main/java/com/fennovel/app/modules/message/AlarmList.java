/*
 * Drives a paged ListView of alarms from EventBus replies. load records the page number and sets a
 * loading flag before asking the Loader to send the request. The host forwards each reply to
 * onEventMainThread, which replaces the rows for page 1 and appends them for later pages. The
 * scroll listener asks for the next page. mPageNo, mLoading and mHasMore are the state these steps
 * share.
 */
package com.fennovel.app.modules.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.AlarmInfo;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseViewHolderAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The alarm list shared by AlarmFragment and AlarmActivity: rows of AlarmInfo from GetAlarmList,
 * the next page asked for when the last row shows. The host sends the request itself from its
 * load(int) so that the reply's caller tells the two lists apart.
 */
class AlarmList implements AbsListView.OnScrollListener {
	static final int PAGE_SIZE = 20;

	interface Loader {
		void load(int pageNo);
	}

	private final String mCaller;
	private final Loader mLoader;
	private final Context mContext;
	private final AlarmAdapter mAdapter;
	private final TextView mEmpty;
	/**
	 * The page of the request in flight or last answered; pages start at 1.
	 */
	private int mPageNo;
	private boolean mLoading, mHasMore;

	/** caller: "Host.load", as the proxy names the frame that sent the request. */
	AlarmList(View root, String caller, Loader loader) {
		mCaller = caller;
		mLoader = loader;
		mContext = root.getContext();
		mEmpty = (TextView) root.findViewById(R.id.alarm_empty);
		ListView listView = (ListView) root.findViewById(R.id.alarm_list);
		mAdapter = new AlarmAdapter(mContext);
		listView.setAdapter(mAdapter);
		listView.setOnScrollListener(this);
	}

	/** Loads from the first page again. */
	void refresh() {
		load(1);
	}

	private void load(int pageNo) {
		// Set before sending, so the reply handler knows whether to replace or append.
		mPageNo = pageNo;
		// Blocks further scroll-triggered loads until a success or failure reply clears it.
		mLoading = true;
		mLoader.load(pageNo);
	}

	void onEventMainThread(EventBusModel event) {
		// Both hosts receive every reply, so the caller check keeps one list from taking the
		// other's data.
		if (!mCaller.equals(event.caller))
			return;
		if (event.flag.equals(C.message.getSuccessFlag("GetAlarmList"))) {
			mLoading = false;
			PackageModel packageModel = event.getData();
			if (packageModel != null && packageModel.code == 0) {
				// An empty record set becomes an empty list, which also ends paging below.
				List<AlarmInfo> list = packageModel.isNullRecord ? new ArrayList<AlarmInfo>()
						: (List<AlarmInfo>) packageModel.getData();
				if (mPageNo == 1)
					mAdapter.setData(list);
				else
					mAdapter.addData(list);
				// A full page means more may follow: 20 rows allow another load, while 7 rows stop
				// it. A last page of exactly 20 leads to one more request that comes back empty.
				mHasMore = list.size() >= PAGE_SIZE;
			} else {
				ToastUtil.showToast(mContext, event.getMsg());
			}
			// Runs on every success-flag reply, even one with an error code, so the empty text
			// tracks the rows actually shown.
			mEmpty.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
		} else if (event.flag.equals(C.message.getFailureFlag("GetAlarmList"))) {
			// Clearing the flag lets scrolling trigger loads again.
			mLoading = false;
			ToastUtil.showToast(mContext, LanguageUtil.getInstance().getString("protocol_send_failure_and_error_code"));
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Checked only when the scroll state changes, not on every scroll frame, and only while
		// the last row is visible.
		if (mHasMore && !mLoading && view.getLastVisiblePosition() == view.getCount() - 1)
			load(mPageNo + 1);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	private static class AlarmAdapter extends BaseViewHolderAdapter<AlarmInfo, AlarmAdapter.ViewHolder> {

		AlarmAdapter(Context ctx) {
			super(ctx, null);
		}

		@Override
		public View createItemView(LayoutInflater inflater, int itemViewType) {
			return inflater.inflate(R.layout.screens_alarm_item, null);
		}

		@Override
		public ViewHolder createAndBindViewHolder(View convertView, int itemViewType) {
			ViewHolder holder = new ViewHolder();
			holder.type = (TextView) convertView.findViewById(R.id.alarm_item_type);
			holder.device = (TextView) convertView.findViewById(R.id.alarm_item_device);
			holder.time = (TextView) convertView.findViewById(R.id.alarm_item_time);
			holder.address = (TextView) convertView.findViewById(R.id.alarm_item_address);
			return holder;
		}

		@Override
		public void bindDataToView(ViewHolder holder, AlarmInfo dataItem, int position) {
			holder.type.setText(dataItem.typeName);
			holder.device.setText(dataItem.devName + " " + dataItem.getEquipType());
			holder.time.setText(dataItem.pushTime);
			holder.address.setText(dataItem.addr);
		}

		static class ViewHolder {
			TextView type, device, time, address;
		}
	}
}
