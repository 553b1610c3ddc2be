package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.message.AlarmActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * More operations for one device (extras device, arraylist): the screens that the list row's own
 * buttons don't open, its details (and from there editing), owner info and alarms.
 */
@ContentView(R.layout.screens_more_operation)
public class MoreOperationActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.screens_plain_text)).setText(PlainDeviceActivity.describeDevice(getIntent()));
	}

	@Override
	public void initNavigationBar() {
		getNavigation().setShowBackButton(false);
		getNavigation().setNavTitle(mLanguageUtil.getString("main_list_more"));
	}

	@OnClick({R.id.more_detail, R.id.more_owner, R.id.more_alarm})
	public void onRowClick(View v) {
		Bundle bundle = new Bundle();
		// Each target screen gets only the IMEI of the "device" extra.
		bundle.putString("imei", ((Device) getIntent().getParcelableExtra("device")).imei);
		// more_detail opens DeviceDetailActivity, more_owner DeviceInfoActivity, and the remaining
		// id, more_alarm, AlarmActivity.
		startActivity(v.getId() == R.id.more_detail ? DeviceDetailActivity.class
				: v.getId() == R.id.more_owner ? DeviceInfoActivity.class : AlarmActivity.class, bundle);
	}
}
