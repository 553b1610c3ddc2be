package com.fennovel.app.modules.device;

/** Commands for one device (extras imei, icon). */
public class CommandActivity extends PlainDeviceActivity {
	@Override
	protected String getTitleKey() {
		// The navigation title is this key looked up in LanguageUtil.
		return "common_commond";
	}
}
