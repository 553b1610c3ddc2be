package com.fennovel.app.modules.device;

/** Recordings of one device (extras imei, mctype, isSetTime, longRecordValue). */
public class DeviceRecordActivity extends PlainDeviceActivity {
	@Override
	protected String getTitleKey() {
		// The navigation title is this key looked up in LanguageUtil.
		return "common_redio";
	}
}
