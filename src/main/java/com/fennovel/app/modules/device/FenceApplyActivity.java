package com.fennovel.app.modules.device;

/** Fences of one device (extras imei, ActivationFlag, ExpireFlag, latlng). */
public class FenceApplyActivity extends PlainDeviceActivity {
	@Override
	protected String getTitleKey() {
		// The navigation title is this key looked up in LanguageUtil.
		return "common_fence";
	}
}
