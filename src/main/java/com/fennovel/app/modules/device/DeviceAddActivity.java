/*
 * Checks the typed IMEI and, when it is all digits, builds a starting edit state for it and hands
 * it on to DeviceEditActivity, then closes itself. Invalid input stays on this screen with a
 * shaken error line and sends nothing.
 */
package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.entitys.EditBean;
import com.fennovel.app.entitys.IconBean;
import com.fennovel.app.modules.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

/**
 * Adding a device: the IMEI typed here goes on to DeviceEditActivity in its add mode, whose save
 * sends the device's details and returns to MainActivity.
 */
@ContentView(R.layout.screens_add_activity)
public class DeviceAddActivity extends BaseActivity {
	@ViewInject(R.id.add_imei)
	EditText mImeiET;
	@ViewInject(R.id.add_error)
	TextView mError;

	@Override
	public void initNavigationBar() {
		getNavigation().setShowBackButton(false);
		getNavigation().setNavTitle(mLanguageUtil.getString("screens_add_title"));
	}

	@OnClick(R.id.add_next)
	public void onClick(View view) {
		String imei = mImeiET.getText().toString().trim();
		// matches needs the whole trimmed text to be digits, so an empty field, "86 12" or any
		// letter fails here and nothing is started.
		if (!imei.matches("\\d+")) {
			mError.setText(mLanguageUtil.getString("screens_input_imei"));
			mError.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.common_shake));
			return;
		}
		// The new device starts named by its own IMEI, with the "other" icon offered as its only,
		// already selected, icon choice.
		EditBean editBean = new EditBean();
		editBean.setDeviceName(imei);
		editBean.setIcon("other");
		IconBean iconBean = new IconBean();
		iconBean.setIconSrc("other");
		iconBean.setSelect(true);
		ArrayList<IconBean> icons = new ArrayList<IconBean>();
		icons.add(iconBean);
		editBean.setAllIcon(icons);

		Bundle bundle = new Bundle();
		bundle.putString("imei", imei);
		bundle.putSerializable("editbean", editBean);
		// These two extras put the edit screen in add mode and give it "MainActivity" as the value
		// under this class's name.
		bundle.putString("DeviceAddActivity", "MainActivity");
		bundle.putString("isAddDeviceFlag", "1");
		startActivity(DeviceEditActivity.class, bundle);
		// finish() takes this screen off the back stack, so backing out of the editor does not
		// come back to the IMEI form.
		finish();
	}
}
