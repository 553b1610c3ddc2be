/*
 * Shows a four-tab device list: a ViewPager of child list fragments (all, online, offline, active)
 * tied to a custom tab strip, a navigation bar whose right button depends on the stored user type,
 * and an optional top banner ad built from a cached ad list and a local image file. Views are
 * bound in onCreateView, and the pager and child fragments are built in onActivityCreated.
 * initNavigationBar runs again whenever the fragment is shown, and when an activity started with
 * REQUESTCODE returns. Toggling the sort checkbox sets the static isSortByChinese flag and posts a
 * sort event over EventBus.
 */
package com.fennovel.app.modules.device;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.SplashActivity;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.ADListBean;
import com.fennovel.app.entitys.ADbean;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.EventM;
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.modules.ad.AdWebViewActivity;
import com.fennovel.app.modules.device.adapter.HomeListAdapter;
import com.fennovel.app.utils.FileSaveUtil;
import com.fennovel.app.views.CustomTabLayout;

import de.greenrobot.event.EventBus;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class ListFragment extends BaseFragment implements ViewPager.OnPageChangeListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Request code for the add-device and switch-account activities; onActivityResult matches on
	 * it to rebuild the navigation bar.
	 */
	public static final int REQUESTCODE = 75;
	public static final String FLAG_REFRESH_DATE = "REFRESH_DATE";

	/**
	 * Static, so it holds the tab layout from the most recently created view; it is reassigned on
	 * every onCreateView.
	 */
	public static CustomTabLayout mTab;
	private ViewPager mViewPager;

	private FrameLayout topAd;
	private ImageView topAdImg;
	private Button closeAd;
	private SharedPre sharedPre;

	private CheckBox mSortBox;
	private ArrayList<Fragment> mFragmentList;
	private HomeListAdapter mHomeListAdapter;

	private RelativeLayout mListLayout;

	public static int mDevTotal = 0; // 设备总数
	/**
	 * Static, so the choice outlives a recreated view; onCreateView restores it into the checkbox
	 * and onDestroy clears it.
	 */
	public static boolean isSortByChinese; // 按照中文排序 or 按照字母排序

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The only subscriber method here is onEvent, which ignores every message it receives.
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.device_list_exclusive_page, container, false);
		mTab = (CustomTabLayout) contentView.findViewById(R.id.ct_tab);
		// Each tab starts with a count of zero formatted into its localized title; tab indices 0
		// to 3 must match the fragment order added in initView.
		mTab.setTabText(0, String.format(mLanguageUtil.getString("main_list_title_all"), 0));
		mTab.setTabText(1, String.format(mLanguageUtil.getString("main_list_title_on"), 0));
		mTab.setTabText(2, String.format(mLanguageUtil.getString("main_list_title_off"), 0));
		mTab.setTabText(3, String.format(mLanguageUtil.getString("main_list_title_active"), 0));
		topAd = (FrameLayout) contentView.findViewById(R.id.list_frame_top_ad);
		closeAd = (Button) contentView.findViewById(R.id.list_frame_close_top_ad);
		topAdImg = (ImageView) contentView.findViewById(R.id.list_top_ad);

		mListLayout = (RelativeLayout) contentView.findViewById(R.id.list_frame_all_layout);

		mViewPager = (ViewPager) contentView.findViewById(R.id.viewpager);
		mSortBox = (CheckBox) contentView.findViewById(R.id.id_change);
		// 当fragment不可见重新加载后reset，之前的排序选择还在
		mSortBox.setChecked(isSortByChinese);
		mViewPager.setOnPageChangeListener(this);
		mSortBox.setOnCheckedChangeListener(this);
		// A limit of 3 keeps all four pages alive (the current one plus three others), so
		// switching tabs does not rebuild a list or drop its loaded data.
		mViewPager.setOffscreenPageLimit(3);
		// Must be set before initNavigationBar runs, because the right-icon choice and the click
		// handlers read it.
		sharedPre = SharedPre.getInstance(getActivity());
		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView needs mViewPager and mTab, which onCreateView has already bound.
		initView();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			initNavigationBar();
		}

	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void initNavigationBar() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// 180 dp converted to pixels; at a density of 2.0 the title is capped at 360 px.
		getNavigation().getNavTitleView().setMaxWidth((int) (180 * metrics.density));
		getNavigation().getNavTitleView().setMaxLines(1);
		// Uses the user's personal name when the organization name is empty.
		getNavigation()
				.setNavTitle(TextUtils.isEmpty(GlobalData.getUser().orgName) ? GlobalData.getUser().name : GlobalData.getUser().orgName);
		getNavigation().setShowRightImage(true);
		// Right icon priority: the add-device user type first, then the account-switch parent
		// flag, otherwise the icon is hidden; the limited user type below hides it in every case.
		if (sharedPre.getUserType() != null && sharedPre.getUserType().equalsIgnoreCase(HomeFragment.USER_CAN_ADD_DEVICE)) {
			getNavigation().getRightIv().setImageResource(R.drawable.main_adddevice);
		} else if (sharedPre.getUserType() != null && sharedPre.getUserParentFlag() != null
				&& sharedPre.getUserParentFlag().equalsIgnoreCase(HomeFragment.USER_CAN_CHANGE_ACCOUNT)) {
			getNavigation().getRightIv().setImageResource(R.drawable.devicelist_account_swich);
		} else {
			getNavigation().setShowRightImage(false);
		}
		// expClick的用户不能添加设备
		if (TextUtils.equals(sharedPre.getUserType(), HomeFragment.USER_TYPE_LIMIT)) {
			getNavigation().setShowRightImage(false);
		}
		getNavigation().getMenuBtn().setImageResource(R.drawable.common_search_icon);
		getNavigation().getMenuBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(DeviceSearchActivity.class);
			}
		});
		closeAd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				topAd.setVisibility(View.GONE);
				if (sharedPre != null) {
					// Saves the dismissal time in milliseconds as a string; getADdata compares
					// against it before showing the banner again.
					sharedPre.saveListAdShowtime(System.currentTimeMillis() + "");
				}
			}
		});
		topAd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The ad page opens only when a cached ad list exists and getADdata has saved a
				// non-empty click URL.
				ADListBean adlist = FileSaveUtil.getObject(getMainActivity());
				if (adlist != null && sharedPre.getListAdUrl() != null && !sharedPre.getListAdUrl().equals("")) {
					Intent intent = new Intent(getActivity(), AdWebViewActivity.class);
					intent.putExtra("mUrl", sharedPre.getListAdUrl());
					intent.putExtra("clear", true);
					startActivity(intent);
				}

			}
		});
		getNavigation().getRightIv().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in the same order as the icon choice, so the add-device type wins
				// over the switch flag; trial accounts get a toast instead of a new screen.
				if (sharedPre.getUserType().equalsIgnoreCase(HomeFragment.USER_CAN_ADD_DEVICE)) {
					if (Functions.isTasteAccount(getActivity())) {
						showToast(mLanguageUtil.getString("protocol_test_account_no_right"));
					} else {
						// Started with REQUESTCODE, so returning here refreshes the navigation bar in
						// onActivityResult.
						startActivity(DeviceAddActivity.class, REQUESTCODE);
					}
				} else if (sharedPre.getUserParentFlag().equalsIgnoreCase(HomeFragment.USER_CAN_CHANGE_ACCOUNT)) {
					if (Functions.isTasteAccount(getActivity())) {
						showToast(mLanguageUtil.getString("protocol_test_account_no_right"));
					} else {
						startActivity(SwitchUserActivity.class, REQUESTCODE);
					}
				}
			}
		});
	}

	private void initView() {
		mFragmentList = new ArrayList<>();
		// Order must match the tab titles set in onCreateView: all, online, offline, active.
		ListItemFragment fragmentAll = new ListItemFragmentAll();
		ListItemFragment fragmentOnline = new ListItemFragmentOnline();
		ListItemFragment fragmentOffline = new ListItemFragmentOffline();
		ListItemFragment fragmentActivited = new ListItemFragmentActive();
		mFragmentList.add(fragmentAll);
		mFragmentList.add(fragmentOnline);
		mFragmentList.add(fragmentOffline);
		mFragmentList.add(fragmentActivited);

		mHomeListAdapter = new HomeListAdapter(getChildFragmentManager(), mFragmentList, getActivity());
		mViewPager.setAdapter(mHomeListAdapter);
		mTab.setViewPager(mViewPager);
		mTab.selectTab(0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case REQUESTCODE: // 刷新界面的标示
			initNavigationBar();

			// SwitchUserActivity's result code tells the home tab to drop its selected device.
			if (resultCode == HomeFragment.RESULTCODE) {
				EventBusModel<String> eventBusModel = new EventBusModel<String>("isAlpha");
				EventBus.getDefault().post(eventBusModel);
			}
			break;

		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		mTab.selectTab(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onDestroy() {
		// Clears the sort choice, so the next new instance starts with the checkbox unchecked.
		isSortByChinese = false;
		super.onDestroy();
	}

	// 从广告路径读取图片
	public Bitmap getADBitmap(String imgName) {

		// Returns null if the file at SplashActivity.adPath plus imgName cannot be opened; the
		// decoded bitmap can also be null when the file is not a readable image.
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(SplashActivity.adPath + imgName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeStream(fis);
		try {
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Picks the next ad for slot 3 in rotation, saves its index and click URL, then shows the
	 * banner only if it was not dismissed within the window, the ad is inside its time range, and
	 * its image file decodes.
	 */
	public void getADdata() {
		if (sharedPre == null)
			sharedPre = SharedPre.getInstance(getActivity());
		ADListBean adlist = FileSaveUtil.getObject(getActivity());
		if (adlist != null) {
			long version = adlist.getVersion();
			ArrayList<ADbean> adbeans = adlist.getBeans(3);
			int index = sharedPre.getLastAdIndex(3);
			if (adbeans != null && adbeans.size() != 0) {
				// Moves to the next ad and wraps to 0 after the last; with 3 ads a stored index of
				// 2 becomes 0 and a stored index of 0 becomes 1.
				if (adbeans != null && adbeans.size() > 0 && index < (adbeans.size() - 1))
					++index;
				else
					index = 0;

				ADbean adbean = adbeans.get(index);
				if (adbean != null) {
					sharedPre.saveCurrentAdIndex(3, index);
					long nowTime = System.currentTimeMillis();
					long showAdTime = 0l;
					if (!sharedPre.getListAdShowtime().equals("")) {
						showAdTime = Long.parseLong(sharedPre.getListAdShowtime());
					}
					// Saved before the dismissal check, so the click URL updates on every call
					// even when the banner stays hidden.
					sharedPre.saveListAdUrl(adbean.getClickUrl());
					// 360 days is 31,104,000,000 ms; with no saved dismissal showAdTime stays 0,
					// the difference is the full current epoch time, and the check passes.
					if ((nowTime - showAdTime) < (360L * 24L * 3600L * 1000L)) {
						return;
					}
					sharedPre.saveCurrentAdVersion(3, version);
					// Both bounds are strict, so an ad is not shown at exactly its start or end
					// time.
					if (nowTime > adbean.getStartTime() && nowTime < adbean.getEndTime()) {
						if (adbean.getPics() == null || adbean.getPics().equals("")) {
							return;
						}
						// The last path segment of the picture address is used as the local file
						// name under the ad path.
						String array[] = adbean.getPics().split("/");
						Bitmap bitmap = getADBitmap(array[array.length - 1]);

						if (bitmap != null) {

							topAd.setVisibility(View.VISIBLE);

							topAdImg.setImageBitmap(bitmap);
						}
					}
				}
			}
		}
	}

	public void onEvent(EventBusModel messageModel) {
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked)
			isSortByChinese = true;
		else
			isSortByChinese = false;
		// Child lists re-sort on this event, reading isSortByChinese.
		EventBus.getDefault().post(new EventM.DeviceSortE());
	}

	@Override
	public void onDestroyView() {
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

}
