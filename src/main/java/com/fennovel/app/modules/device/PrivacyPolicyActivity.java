/*
 * Shows the privacy policy on PlainDeviceActivity's screen, titled by the "privacy_policy_text"
 * key, and fills its plain text view with localized content once super.onCreate has run.
 */
package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.widget.TextView;

import com.fennovel.app.R;

/** The privacy policy page (no extras). */
public class PrivacyPolicyActivity extends PlainDeviceActivity {
	@Override
	protected String getTitleKey() {
		return "privacy_policy_text";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.screens_plain_text)).setText(mLanguageUtil.getString("privacy_policy_content"));
	}
}
