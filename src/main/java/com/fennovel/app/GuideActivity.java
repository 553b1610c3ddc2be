/*
 * Shows the first-run guide text and a start button, both taken from mLanguageUtil. Tapping the
 * button clears the just-installed flag in SharedPre, opens LoginActivity and closes this screen.
 * The layout views are bound through xUtils annotations.
 */
package com.fennovel.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fennovel.app.common.SharedPre;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.user.LoginActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * The first-run page SplashActivity opens after an install; its button marks the install as seen
 * and goes on to the login.
 */
@ContentView(R.layout.screens_message_activity)
public class GuideActivity extends BaseActivity {
	@ViewInject(R.id.message_text)
	TextView mText;
	@ViewInject(R.id.message_button)
	Button mButton;

	@Override
	public void initNavigationBar() {
		// With no back button, the start button is the only way on from this screen.
		getNavigation().setShowBackButton(false);
		getNavigation().setNavTitle(getString(R.string.app_name));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mText.setText(mLanguageUtil.getString("screens_guide_text"));
		mButton.setText(mLanguageUtil.getString("screens_start"));
	}

	@OnClick(R.id.message_button)
	public void onClick(View view) {
		SharedPre.getInstance(this).saveJustInstall(false);
		startActivity(new Intent(this, LoginActivity.class));
		// Finishing removes the guide from the back stack, so Back from the login screen does not
		// return here.
		finish();
	}
}
