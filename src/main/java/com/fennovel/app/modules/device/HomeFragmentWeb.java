/*
 * Inflates the plain layout and puts the logged-in user's organisation name in its text view. The
 * tab's navigation title comes from the localized main_home string.
 */
package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.modules.BaseFragment;

/**
 * The home tab in web-map mode (setting "is_show_web_map"): a plain page naming the user's
 * organisation.
 */
public class HomeFragmentWeb extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.screens_plain, container, false);
		// With no user logged in, the text view keeps whatever the layout gives it.
		if (GlobalData.getUser() != null)
			((TextView) contentView.findViewById(R.id.screens_plain_text)).setText(GlobalData.getUser().orgName);
		return contentView;
	}

	@Override
	public void initNavigationBar() {
		getNavigation().setNavTitle(mLanguageUtil.getString("main_home"));
	}
}
