/*
 * Runs the settings screen: it shows localized labels and a cache-size summary, and routes clicks
 * to app sharing, About, cache clearing, password change, message settings and logout. initView
 * adds up the byte sizes of the image loader disk cache, the music folder, the ads folder and a
 * "download" folder once, and the clear-cache dialog deletes the same locations. Logout first asks
 * for confirmation, then calls notifyServer, which sends "reg_Logout". The result comes back
 * through EventBus to onEventMainThread. ShareSDK results reach this class as a
 * PlatformActionListener and are turned into handler message codes that show toasts.
 */
package com.fennovel.app.modules.setting;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.user.ChangePswActivity;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.views.ShareDialog;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;

public class SettingActivity extends BaseActivity implements
		PlatformActionListener {

	/**
	 * Injected from the setting_page layout by the xUtils ViewInject annotation, like the other
	 * annotated view fields.
	 */
	@ViewInject(R.id.setting_about_share_layout)
	FrameLayout mShareApp;

	/**
	 * Shows the total cache size; the clear-cache confirm handler sets it straight to "0kB"
	 * instead of measuring again.
	 */
	@ViewInject(R.id.clear_cache_tv)
	TextView mClearCache;

	/**
	 * These three fields are set in initView and reused by the clear-cache handler, so the size
	 * shown and the files deleted cover the same places.
	 */
	private ImageLoader mLoader;
	private File mRecordFile;
	private File mAdsFile;

	private SharedPreferences mSharedPreWebMap;

	@ViewInject(R.id.item_app_share)
	TextView tvAppShare;
	@ViewInject(R.id.item_about_us)
	TextView tvAboutUs;
	@ViewInject(R.id.clear_cache)
	TextView tvClearCache;
	@ViewInject(R.id.setting_notification_item)
	TextView tvNotificationItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.setting_page);
		super.onCreate(savedInstanceState);
		// Registration lets onEventMainThread receive the logout result; onDestroy undoes it.
		EventBus.getDefault().register(this);
		// ShareSDK is initialized before any ShareSDK.getPlatform lookup in the share dialog or
		// the listener callbacks.
		ShareSDK.initSDK(this);
		initView();
	}

	private void initView() {

		tvAppShare.setText(mLanguageUtil.getString("common_app_share"));
		tvAboutUs.setText(mLanguageUtil.getString("common_about_text"));
		tvClearCache.setText(mLanguageUtil
				.getString("common_clear_text"));
		tvNotificationItem.setText(mLanguageUtil
				.getString("common_msg_setting_text"));

		mLoader = ImageLoader.getInstance();
		File cacheDir = mLoader.getDiskCache().getDirectory();
		mRecordFile = getExternalFilesDir(Environment.DIRECTORY_MUSIC);
		mAdsFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
				+ File.separator + C.ADS_PATH);
		long size = 0;
		// size is assigned only after all four sums finish, so any exception leaves it at 0 and
		// the label reads "0kB".
		try {
			size = getFileSizes(cacheDir) + getFileSizes(mRecordFile)
					+ getFileSizes(mAdsFile)
					+ getFileSizes(new File(MainApplication.getInstance().getExternalFilesDir(null), "download"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Integer division truncates at each step: 3,500,000 bytes gives 3417 kB, which is above
		// 1024, so 3417 / 1024 = 3 and the label reads "3M". Exactly 1024 kB stays "1024kB"
		// because the test is strict, and anything under 1024 bytes shows "0kB".
		int m = (int) (size / 1024);
		String tag = "kB";
		if (m > 1024) {
			m = m / 1024;
			tag = "M";
		}
		mClearCache.setText(m + tag);

		mSharedPreWebMap = getSharedPreferences(SharedPre.WEB_MAP_SHARED, MODE_PRIVATE);
	}

	@Override
	public void initNavigationBar() {
		getNavigation().setShowBackButton(false);
		getNavigation().setNavTitle(
				mLanguageUtil.getString("common_setting_text"));
	}

	/**
	 * xUtils binds all six listed view ids to this single handler.
	 */
	@OnClick({ R.id.setting_change_psw_layout, R.id.setting_about_share_layout,
			R.id.setting_about_about_layout, R.id.setting_about_msg_layout,
			R.id.tv_exit_bt, R.id.setting_about_clear_layout })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.setting_about_share_layout:
			// Shares the plain-text app link through the Android chooser rather than through
			// ShareSDK.
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT,
					mLanguageUtil.getString("my_share"));
			intent.putExtra(Intent.EXTRA_TEXT, Constant.SHARE_URL);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(Intent.createChooser(intent,
					mLanguageUtil.getString("my_share")));
			break;
		case R.id.setting_about_about_layout:
			startActivity(AboutActivity.class);
			break;
		case R.id.setting_about_clear_layout:
			final AlertDialog dia = new AlertDialog.Builder(this).create();
			// The custom layout is set after show(), because AlertDialog builds its own content
			// when it is first shown and would otherwise replace it. The child views are then
			// looked up from the dialog window.
			dia.show();
			dia.getWindow().setContentView(R.layout.setting_clean_dialog);
			TextView clean = (TextView) dia.getWindow().findViewById(
					R.id.tv_clean_confirm);

			TextView tvNotifyTitle = (TextView) dia.getWindow().findViewById(
					R.id.notify_title);

			tvNotifyTitle.setText(mLanguageUtil
					.getString("set_clear_caches"));
			clean.setText(mLanguageUtil.getString("common_text_OK"));

			clean.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The image cache is cleared through the loader, and the other three locations
					// are deleted recursively with deleteFile.
					dia.dismiss();
					mLoader.clearDiskCache();
					deleteFile(mRecordFile);
					deleteFile(mAdsFile);
					deleteFile(new File(MainApplication.getInstance().getExternalFilesDir(null), "download"));
					mClearCache.setText("0kB");
				}
			});
			TextView cancle = (TextView) dia.getWindow().findViewById(
					R.id.tv_clean_cancle);
			cancle.setText(mLanguageUtil.getString("common_cancel_text"));
			cancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dia.dismiss();
				}
			});
			break;
		case R.id.setting_change_psw_layout:
			ChangePswActivity.start_(this, false);
			break;
		case R.id.setting_about_msg_layout:
			// For an account that Functions.isTasteAccount accepts, a toast is shown and the
			// method returns without opening message settings.
			if (Functions.isTasteAccount(this)) {
				showToast(mLanguageUtil.getString("protocol_test_account_no_right"));
				return;
			}
			startActivity(MessageSettingActivity.class);
			break;
		case R.id.tv_exit_bt:
			logout();
			break;
		default:
			break;
		}
	}

	/**
	 * EventBus calls this method on the main thread for every EventBusModel posted while the
	 * activity is registered. It closes the progress dialog for any event, but it clears user
	 * data, restarts login and finishes only on a reg_Logout flag. Success and failure are handled
	 * the same way, so a failed server call still logs the user out locally.
	 */
	public void onEventMainThread(EventBusModel event) {
		closeProgressDialog();
		LogUtil.i("onEventMainThread " + event.flag);

		if (event.flag.equals(C.message.getSuccessFlag("reg_Logout"))
				|| event.flag.equals(C.message.getFailureFlag("reg_Logout"))) {
			MainApplication.getInstance().cleanUserData();
			MainApplication.getInstance().reLogin();
			finish();
		}
	}

	private void logout() {
		// Uses the app's own AlertDialog view class; only its OK button goes on to notifyServer,
		// and closing it any other way keeps the session.
		final com.fennovel.app.views.AlertDialog dialog = new com.fennovel.app.views.AlertDialog(this);
		dialog.createDialog();
		dialog.setMsg(mLanguageUtil
				.getString("is_exit_current_account"));
		dialog.setWarnIconVisibity(true);
		dialog.setOkOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

				notifyServer();
			}
		});
		dialog.show();
	}

	public void notifyServer() {
		// The progress dialog stays up until onEventMainThread receives an event.
		showProgressDialog("");
		mSProxy.Method("reg_Logout", "");
	}

	/**
	 * Deletes depth-first: for a directory, every child is removed before the final delete on the
	 * directory itself. A path that does not exist is ignored.
	 */
	private void deleteFile(File file) {
		if (!file.exists())
			return;
		if (file.isFile()) {
			file.delete();
		} else if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}
			}
		}
		file.delete();
	}

	/**
	 * Sums regular-file sizes recursively. listFiles returns null for a path that does not exist
	 * or is not a directory, so such a path counts as 0. For example, a folder holding a 100-byte
	 * file and a subfolder with a 50-byte file gives 150.
	 */
	private static long getFileSizes(File f) throws Exception {
		long size = 0;
		File flist[] = f.listFiles();
		if (flist == null) {
			return 0;
		}
		for (File file : flist) {
			if (file.isDirectory()) {
				size = size + getFileSizes(file);
			} else {
				size = size + getFileSize(file);
			}
		}
		return size;
	}

	/**
	 * Takes the byte count from available() on a newly opened stream.
	 */
	private static long getFileSize(File f) throws Exception {
		long size = 0;
		if (f.exists()) {
			FileInputStream fis = null;
			fis = new FileInputStream(f);
			size = fis.available();
			fis.close();
		} else {
			f.createNewFile();
		}
		return size;
	}

	private ShareDialog shareDialog;

	/**
	 * Builds a ShareDialog whose items are maps keyed by "ItemText". Each item's text is matched
	 * against localized labels: "copy" puts the share URL on the clipboard, and the other labels
	 * pick a ShareSDK platform. This activity is set as that platform's listener, so results
	 * arrive in onComplete, onCancel and onError.
	 */
	private void openShareWindow() {
		shareDialog = new ShareDialog(this);
		shareDialog.setCancelButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareDialog.dismiss();
			}
		});

		shareDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				@SuppressWarnings("unchecked")
				HashMap<String, String> item = (HashMap<String, String>) parent
						.getItemAtPosition(position);
				// These share parameters are common to all platforms; the Weibo branch below
				// replaces the text with the bare URL.
				Platform.ShareParams sp = new Platform.ShareParams();
				sp.setTitle(mLanguageUtil.getString("my_share_app"));
				sp.setText(mLanguageUtil.getString("my_app_download"));
				sp.setUrl(Constant.SHARE_URL);
				sp.setTitleUrl(Constant.SHARE_URL);
				sp.setImagePath(Functions
						.getIconPath(SettingActivity.this, "shareIcon.png"));
				sp.setShareType(Platform.SHARE_WEBPAGE);

				if (item.get("ItemText").equals(
						mLanguageUtil.getString("copy"))) {
					ClipboardManager cm = (ClipboardManager) getApplicationContext()
							.getSystemService(
									getApplicationContext().CLIPBOARD_SERVICE);
					cm.setPrimaryClip(ClipData.newPlainText("text",
							Constant.SHARE_URL));
					showToast(mLanguageUtil.getString("copy_succ"));
				} else {
					Platform pt = null;
					if (item.get("ItemText").equals(
							mLanguageUtil.getString("wechat"))) {
						pt = ShareSDK.getPlatform(Wechat.NAME);
					} else if (item.get("ItemText").equals(
							mLanguageUtil.getString("friend"))) {
						pt = ShareSDK.getPlatform(WechatMoments.NAME);
					} else if (item.get("ItemText").equals("QQ")) {
						pt = ShareSDK.getPlatform(QQ.NAME);
					} else if (item.get("ItemText").equals(
							mLanguageUtil.getString("qzone"))) {
						pt = ShareSDK.getPlatform(QZone.NAME);
					} else if (item.get("ItemText").equals(
							mLanguageUtil.getString("weibo"))) {
						pt = ShareSDK.getPlatform(SinaWeibo.NAME);
						sp.setText(Constant.SHARE_URL);
					}
					pt.setPlatformActionListener(SettingActivity.this);
					pt.share(sp);
				}
				shareDialog.dismiss();
			}
		});
	}

	/**
	 * These message codes are sent to handler by the PlatformActionListener callbacks.
	 */
	protected final int COMPLETE_EMAIL = 1;
	protected final int COMPLETE_WECHAT = 2;
	protected final int COMPLETE_WECHATMOMENTS = 3;
	protected final int COMPLETE_QQ = 4;
	protected final int CANCEL = 5;
	protected final int ERROR = 6;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case COMPLETE_WECHAT:
				showToast(mLanguageUtil.getString("wechat_share_succ"));
				break;
			case COMPLETE_WECHATMOMENTS:
				showToast(mLanguageUtil.getString("friend_share_succ"));
				break;
			case COMPLETE_QQ:
				showToast(mLanguageUtil.getString("qq_share_succ"));
				break;
			case CANCEL:
				showToast(mLanguageUtil.getString("cancle_share"));
				break;
			case ERROR:
				showToast(mLanguageUtil.getString("share_fail"));
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCancel(Platform platform, int action) {
		// Compared by reference against the instance ShareSDK.getPlatform returns for Sina Weibo;
		// a cancel from that instance produces no message.
		if (platform != ShareSDK.getPlatform(SinaWeibo.NAME)) {
			handler.sendEmptyMessage(CANCEL);
		}
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> result) {
		// Sina Weibo sends COMPLETE_EMAIL, which the handler ignores. Platforms not listed here,
		// such as QZone, send no message.
		if (platform.getName().equals(SinaWeibo.NAME)) {
			handler.sendEmptyMessage(COMPLETE_EMAIL);
		} else if (platform.getName().equals(Wechat.NAME)) {
			handler.sendEmptyMessage(COMPLETE_WECHAT);
		} else if (platform.getName().equals(WechatMoments.NAME)) {
			handler.sendEmptyMessage(COMPLETE_WECHATMOMENTS);
		} else if (platform.getName().equals(QQ.NAME)) {
			handler.sendEmptyMessage(COMPLETE_QQ);
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		// The exception message is attached as msg.obj, but the handler shows only the generic
		// share-failure toast.
		throwable.printStackTrace();
		String message = throwable.getMessage();
		Log.e("lzx", "arg1 ====================" + action);
		Message msg = new Message();
		msg.what = ERROR;
		msg.obj = message;
		handler.sendMessage(msg);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the register call in onCreate so this activity gets no events after it is
		// destroyed.
		EventBus.getDefault().unregister(this);
	}
}
