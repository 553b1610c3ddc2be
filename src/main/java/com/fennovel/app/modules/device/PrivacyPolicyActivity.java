package com.fennovel.app.modules.device;

/** The privacy policy page (no extras). */
public class PrivacyPolicyActivity extends PlainDeviceActivity {
	@Override
	protected String getTitleKey() {
		return "privacy_policy_text";
	}
}
