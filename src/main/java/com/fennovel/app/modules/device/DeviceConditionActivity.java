package com.fennovel.app.modules.device;

/** Vehicle condition of one device (extras imei, devicename). */
public class DeviceConditionActivity extends PlainDeviceActivity {
	@Override
	protected String getTitleKey() {
		// The navigation title is this key looked up in LanguageUtil.
		return "common_vehicle_condition";
	}
}
