/*
 * Shows the new account in the localized success text and offers one button back to the login,
 * passing on unchanged the extras received here.
 */
package com.fennovel.app.modules.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.modules.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * Shown after registering (extras "account", "pwd"): names the account, and goes back to the login
 * with the new account and password filled in.
 */
@ContentView(R.layout.screens_message_activity)
public class RegisterSuccessActivity extends BaseActivity {
	@ViewInject(R.id.message_text)
	TextView mText;
	@ViewInject(R.id.message_button)
	Button mButton;

	@Override
	public void initNavigationBar() {
		getNavigation().setShowBackButton(false);
		getNavigation().setNavTitle(mLanguageUtil.getString("screens_register_success_title"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// String.format puts the account extra into the localized success text.
		mText.setText(String.format(mLanguageUtil.getString("screens_register_success"), getIntent().getStringExtra("account")));
		mButton.setText(mLanguageUtil.getString("screens_back_to_login"));
	}

	@OnClick(R.id.message_button)
	public void onClick(View view) {
		Intent intent = new Intent(this, LoginActivity.class);
		// Copies every extra, so LoginActivity finds "account" and "pwd" and fills both fields.
		intent.putExtras(getIntent());
		// Clearing the task removes this screen and every earlier one, so no previous screen stays
		// beneath the login.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}
}
