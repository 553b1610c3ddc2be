package com.fennovel.app.modules.device;

/** History of one device (extras imei, icon, devicename, tripflag, isobd). */
public class DevicePointActivity extends PlainDeviceActivity {
	@Override
	protected String getTitleKey() {
		return "common_trace";
	}
}
