package com.fennovel.app.modules.device;

/** Control of one V50+ device (same extras as DeviceControlActivity). */
public class V50ControlActivity extends PlainDeviceActivity {
	/**
	 * Only the title key differs from PlainDeviceActivity.
	 */
	@Override
	protected String getTitleKey() {
		return "common_controller";
	}
}
