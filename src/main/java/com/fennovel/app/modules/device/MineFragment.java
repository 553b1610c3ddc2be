/*
 * Builds the tab's view and fills name and company from SharedPre when the view is created and
 * again whenever the tab is shown. Taps on the two rows open SettingActivity or
 * UsualQuestionActivity.
 */
package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.modules.setting.SettingActivity;

/**
 * The "me" tab: the user's name and company, and the rows that open the settings and the usual
 * questions.
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Set in onCreateView; showUser needs them, so it must not run before the view exists.
	 */
	private TextView mName, mCompany;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.screens_mine_fragment, container, false);
		mName = (TextView) contentView.findViewById(R.id.mine_name);
		mCompany = (TextView) contentView.findViewById(R.id.mine_company);
		contentView.findViewById(R.id.mine_setting).setOnClickListener(this);
		contentView.findViewById(R.id.mine_question).setOnClickListener(this);
		showUser();
		return contentView;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// A fragment that is shown again is not recreated and skips onCreateView, so this is where
		// the user text is reread and this tab's title is set again.
		if (!hidden) {
			showUser();
			initNavigationBar();
		}
	}

	private void showUser() {
		// The values come from stored preferences rather than from GlobalData.
		SharedPre sp = SharedPre.getInstance(getActivity());
		mName.setText(sp.getUserName());
		mCompany.setText(sp.getUserCompany());
	}

	@Override
	public void initNavigationBar() {
		getNavigation().setNavTitle(mLanguageUtil.getString("main_me"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mine_setting:
			startActivity(SettingActivity.class);
			break;
		case R.id.mine_question:
			startActivity(UsualQuestionActivity.class);
			break;
		default:
			break;
		}
	}
}
