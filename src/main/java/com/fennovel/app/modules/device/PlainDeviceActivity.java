package com.fennovel.app.modules.device;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.modules.BaseActivity;

/**
 * The plain screen shared by the device functions that open only as a title and the device they
 * were given (extra "device", or "devicename" and "imei").
 */
public abstract class PlainDeviceActivity extends BaseActivity {

	/** LanguageUtil key of the title. */
	protected abstract String getTitleKey();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so screens_plain_text exists while the base
		// class's onCreate runs and for the text below.
		setContentView(R.layout.screens_plain);
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.screens_plain_text)).setText(describeDevice(getIntent()));
	}

	@Override
	public void initNavigationBar() {
		getNavigation().setShowBackButton(false);
		getNavigation().setNavTitle(mLanguageUtil.getString(getTitleKey()));
	}

	/** "name\nIMEI imei" of the device in the intent; "" when it names none. */
	static String describeDevice(Intent intent) {
		Device device = intent.getParcelableExtra("device");
		// A "device" extra wins over the "devicename" and "imei" extras.
		String name = device != null ? device.getCarOwnerAndPlateNumber() : intent.getStringExtra("devicename");
		String imei = device != null ? device.imei : intent.getStringExtra("imei");
		StringBuilder text = new StringBuilder();
		if (!TextUtils.isEmpty(name))
			text.append(name);
		// Name "A" with IMEI "1" gives "A\nIMEI 1"; no name gives "IMEI 1"; an IMEI equal to the
		// name is not repeated.
		if (!TextUtils.isEmpty(imei) && !TextUtils.equals(imei, name))
			text.append(text.length() > 0 ? "\n" : "").append("IMEI ").append(imei);
		return text.toString();
	}
}
