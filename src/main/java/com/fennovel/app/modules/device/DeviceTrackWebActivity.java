package com.fennovel.app.modules.device;

/** Track of one device, web-map mode (same extras as DeviceTrackActivity). */
public class DeviceTrackWebActivity extends PlainDeviceActivity {
	@Override
	protected String getTitleKey() {
		// The navigation title is this key looked up in LanguageUtil.
		return "common_track";
	}
}
