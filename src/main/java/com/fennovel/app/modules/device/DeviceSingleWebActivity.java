package com.fennovel.app.modules.device;

/** One device, web-map mode (extras device, arraylist). */
public class DeviceSingleWebActivity extends PlainDeviceActivity {
	@Override
	protected String getTitleKey() {
		// The navigation title is this key looked up in LanguageUtil.
		return "screens_single_web_title";
	}
}
