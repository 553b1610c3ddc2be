/*
 * Keeps an in-memory copy of the user's devices and filters it locally on every edit. onCreate
 * wires the adapter and the text watcher and asks once for GetCarList. The EventBus reply fills
 * mAllDevices, and afterTextChanged rebuilds the shown list from that copy, so typing never sends
 * a request. The filter also runs right after the load, which applies anything typed while
 * waiting.
 */
package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.adapter.DeviceSearchResultListViewAdapter;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Search over the user's devices: all of them are loaded once (GetCarList without bounds, as the
 * home map's first load), and the rows whose name, plate or IMEI contain the typed text are shown.
 */
@ContentView(R.layout.screens_search_activity)
public class DeviceSearchActivity extends BaseActivity implements TextWatcher {
	@ViewInject(R.id.search_input)
	EditText mSearchET;
	@ViewInject(R.id.search_list)
	ListView mListView;
	private DeviceSearchResultListViewAdapter mAdapter;
	/**
	 * Starts empty, so filtering before the load, or after an empty reply, shows no rows and does
	 * not fail.
	 */
	private List<Device> mAllDevices = new ArrayList<Device>();

	@Override
	public void initNavigationBar() {
		getNavigation().setShowBackButton(false);
		getNavigation().setNavTitle(mLanguageUtil.getString("screens_search_title"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		mAdapter = new DeviceSearchResultListViewAdapter(this, getImageLoaderHelper());
		mListView.setAdapter(mAdapter);
		mSearchET.addTextChangedListener(this);
		loadDevices();
	}

	private void loadDevices() {
		showProgressDialog(R.string.common_wait_text);
		// The org id comes from the logged-in user, and the five "0" arguments are what this
		// screen sends for the unbounded list.
		mSProxy.Method("GetCarList", GlobalData.getUser().orgId + "", "0", "0", "0", "0", "0");
	}

	public void onEventMainThread(EventBusModel event) {
		// Only replies to this screen's loadDevices request are handled; event.caller must match
		// this exact text.
		if (!"DeviceSearchActivity.loadDevices".equals(event.caller))
			return;
		if (event.flag.equals(C.message.getSuccessFlag("GetCarList"))) {
			closeProgressDialog();
			PackageModel packageModel = event.getData();
			if (packageModel != null && packageModel.code == 0) {
				// An empty-record reply keeps the current list, at first empty, instead of casting
				// missing data.
				if (!packageModel.isNullRecord)
					mAllDevices = (List<Device>) packageModel.getData();
				// Filtering with the current text applies anything typed during the load; empty
				// text matches every device, since contains("") is true.
				afterTextChanged(mSearchET.getText());
			} else {
				showToast(event.getMsg());
			}
		} else if (event.flag.equals(C.message.getFailureFlag("GetCarList"))) {
			closeProgressDialog();
			showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Both sides are lower-cased with the default locale, so the match ignores case: "ab"
		// finds a plate "AB12".
		String key = s.toString().trim().toLowerCase(Locale.getDefault());
		ArrayList<Device> result = new ArrayList<Device>();
		for (Device device : mAllDevices) {
			// Joining the three fields with spaces lets one key match any of them, and a key with
			// a space can match across two fields.
			String text = device.getCarOwnerAndPlateNumber() + " " + device.deviceName + " " + device.imei;
			if (text.toLowerCase(Locale.getDefault()).contains(key))
				result.add(device);
		}
		// A fresh result list is handed over on every edit.
		mAdapter.setData(result);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
