package com.fennovel.app.modules.device;

/** More operations for one device (extras device, arraylist). */
public class MoreOperationActivity extends PlainDeviceActivity {
	@Override
	protected String getTitleKey() {
		return "main_list_more";
	}
}
