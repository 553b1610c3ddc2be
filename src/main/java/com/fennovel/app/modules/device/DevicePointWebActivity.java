package com.fennovel.app.modules.device;

/** History of one device, web-map mode (same extras as DevicePointActivity). */
public class DevicePointWebActivity extends PlainDeviceActivity {
	@Override
	protected String getTitleKey() {
		// The navigation title is this key looked up in LanguageUtil.
		return "common_trace";
	}
}
