package com.fennovel.app.modules.device;

/** Remote monitoring of one device (extras imei, rvcFlag, photoFlag, cameraFlag, videoFlag). */
public class RemoteControlActivity extends PlainDeviceActivity {
	/**
	 * Only the title key differs from PlainDeviceActivity.
	 */
	@Override
	protected String getTitleKey() {
		return "home_menu_remote_control";
	}
}
