package com.fennovel.app.modules.device;

/** The what's-new page (no extras). */
public class NewFunctionActivity extends PlainDeviceActivity {
	@Override
	protected String getTitleKey() {
		return "common_function_text";
	}
}
