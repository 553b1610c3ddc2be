/*
 * Hosts an AlarmList for a single device's alarms. It registers on the EventBus, reads the device
 * id and starts the first page, then serves each page request by calling GetAlarmList with that
 * id.
 */
package com.fennovel.app.modules.message;

import android.os.Bundle;

import com.fennovel.app.R;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;

import de.greenrobot.event.EventBus;

/**
 * The alarms of one device (extra "imei"; none or "" lists all the user's devices).
 */
public class AlarmActivity extends BaseActivity implements AlarmList.Loader {
	private String mImei;
	private AlarmList mAlarmList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.screens_alarm_list);
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		mImei = getIntent().getStringExtra("imei");
		// A missing extra becomes "", so the request below never sends null.
		if (mImei == null)
			mImei = "";
		mAlarmList = new AlarmList(findViewById(R.id.alarm_list).getRootView(), "AlarmActivity.load", this);
		mAlarmList.refresh();
	}

	@Override
	public void initNavigationBar() {
		getNavigation().setShowBackButton(false);
		getNavigation().setNavTitle(mLanguageUtil.getString("common_alarm"));
	}

	@Override
	public void load(int pageNo) {
		// Sends the device id, the page number and the page size, all as strings.
		mSProxy.Method("GetAlarmList", mImei, pageNo + "", AlarmList.PAGE_SIZE + "");
	}

	public void onEventMainThread(EventBusModel event) {
		// Every event is forwarded; AlarmList drops those whose caller is not
		// "AlarmActivity.load".
		mAlarmList.onEventMainThread(event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
