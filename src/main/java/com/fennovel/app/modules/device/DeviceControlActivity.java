package com.fennovel.app.modules.device;

/** Control of one device (extras imei, icon, devicename, Status, latlng, arraylist...). */
public class DeviceControlActivity extends PlainDeviceActivity {
	@Override
	protected String getTitleKey() {
		// The navigation title is this key looked up in LanguageUtil.
		return "common_controller";
	}
}
