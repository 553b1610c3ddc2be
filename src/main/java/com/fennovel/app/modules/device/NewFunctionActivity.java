/*
 * The what's-new screen: the plain device layout, titled common_function_text, with its text
 * replaced by the new_function_content string.
 */
package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.widget.TextView;

import com.fennovel.app.R;

/** The what's-new page (no extras). */
public class NewFunctionActivity extends PlainDeviceActivity {
	@Override
	protected String getTitleKey() {
		return "common_function_text";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate sets the plain layout and the device text first, and this then overwrites
		// that text with the what's-new content.
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.screens_plain_text)).setText(mLanguageUtil.getString("new_function_content"));
	}
}
