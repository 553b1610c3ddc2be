/*
 * Keeps an AlarmList for all devices inside a tab. The list is built and loaded when the view is
 * created and refreshed each time the tab shows again, and each of these moments posts a read
 * notice on the EventBus. Bus registration spans onCreate to onDestroy.
 */
package com.fennovel.app.modules.message;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fennovel.app.R;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseFragment;

import de.greenrobot.event.EventBus;

/**
 * The alarm tab: the alarms of all the user's devices, newest first, reloaded whenever the tab
 * shows again.
 */
public class AlarmFragment extends BaseFragment implements AlarmList.Loader {
	private AlarmList mAlarmList;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.screens_alarm_list, container, false);
		mAlarmList = new AlarmList(contentView, "AlarmFragment.load", this);
		mAlarmList.refresh();
		markRead();
		return contentView;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			initNavigationBar();
			mAlarmList.refresh();
			markRead();
		}
	}

	/** The alarms are being read: MainActivity turns the tab's icon back from red (TYPE_WARRING_CLOSE). */
	private void markRead() {
		EventBusModel read = new EventBusModel(EventBusModel.TYPE_WARRING_CLOSE);
		// The flag and the caller both carry the receiver's class name, so a subscriber matching
		// on either field accepts the post.
		read.flag = read.caller = "com.fennovel.app.modules.message.jpush.JPushReceiver";
		EventBus.getDefault().post(read);
	}

	@Override
	public void initNavigationBar() {
		getNavigation().setNavTitle(mLanguageUtil.getString("screens_alarm_title"));
	}

	@Override
	public void load(int pageNo) {
		mSProxy.Method("GetAlarmList", "", pageNo + "", AlarmList.PAGE_SIZE + "");
	}

	public void onEventMainThread(EventBusModel event) {
		// Registration starts in onCreate, before onCreateView builds the list, so an event can
		// arrive while mAlarmList is still null.
		if (mAlarmList != null)
			mAlarmList.onEventMainThread(event);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
