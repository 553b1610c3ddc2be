/*
 * Shows and edits the user's message settings: the alarm-message, sound and vibrate switches, the
 * do-not-disturb period and the alarm tone. The screen requests the configuration through mSProxy,
 * and the answers come back as EventBus events on the main thread, which fill the 11-slot mArgs
 * array. Every switch change sends the whole array with SetConfigure. The orig* fields hold the
 * last values the server accepted, so a rejected or failed save can put the switches back.
 * Do-not-disturb editing is handed to DisturbWindow with the same array, and tone changes are
 * saved locally and sent separately with set_alarm_tone.
 */
package com.fennovel.app.modules.setting;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.AlarmToneEntity;
import com.fennovel.app.entitys.Configure;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.DisturbWindow;
import com.fennovel.app.views.LoadingView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息设置页面
 */
public class MessageSettingActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.common_msg_disturb_layout)
	View mDisturbLayout;// 免打扰设置部分

	@ViewInject(R.id.common_msg_disturb_tv)
	TextView mDisturbTV;// 免打扰设置TV
	@ViewInject(R.id.common_msg_alarm_cb)
	CheckBox mAlarmCB;// 报警信息复选框

	@ViewInject(R.id.loadingview)
	LoadingView mLoadingView;

	@ViewInject(R.id.common_msg_noise_cb)
	CheckBox mSoundCB;// 声音设置复选框
	@ViewInject(R.id.common_msg_shake_cb)
	CheckBox mShakeCB;// 振动设置复选框

	/**
	 * Slots: 0 user id, 1 alarm message flag, 2 dayall, 3 start time, 4 end time, 5 sound, 6 shock
	 * (vibrate), 7 language, 8 time zones, 9 isltAuto, 10 prompt tone. All slots stay null until a
	 * GetConfigure success fills them.
	 */
	private String[] mArgs = new String[11];
	AlarmToneSettingAdapter adapter;
	List<AlarmToneEntity> alarmTones;
	@ViewInject(R.id.common_msg_alarm_tone_layout)
	FrameLayout flAlarmToneLayout;
	@ViewInject(R.id.current_alarm_tone)
	TextView tvAlarmTone;
	@ViewInject(R.id.common_msg_alarm_tv)
	TextView tvAlarmShow;
	@ViewInject(R.id.common_msg_notice_tv)
	TextView tvNotifiation;
	@ViewInject(R.id.tv_notify_settings)
	TextView tvNotifySettings;
	@ViewInject(R.id.setting_notice3)
	TextView tvNoticeHint;
	@ViewInject(R.id.common_msg_noise_tv)
	TextView tvVoice;
	@ViewInject(R.id.common_msg_shake_tv)
	TextView tvShake;
	@ViewInject(R.id.common_msg_disturb_tv)
	TextView tvNodisturb;
	@ViewInject(R.id.common_msg_alarm_tone_tv)
	TextView tvAlarmToneHint;
	@ViewInject(R.id.tv_no_disturb_hint)
	TextView tvNodisturbHint;
	@ViewInject(R.id.shake_settings_hint)
	TextView tvShakeHint;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.setting_msg_setting_activity);
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		// The answer to this request is handled in onEventMainThread, not here.
		mSProxy.Method("GetConfigure", SharedPre.mSharedPre.getUserID());
		initView();
		// The adapter and the tone list must exist before setData fills the list and before
		// showToneDialog reads it.
		adapter = new AlarmToneSettingAdapter(this);
		alarmTones = new ArrayList<AlarmToneEntity>();
		setData();
	}

	private void initView() {

		tvNodisturbHint.setText(mLanguageUtil.getString("setting_disturb"));
		tvNodisturb.setText(mLanguageUtil.getString("common_distub_text"));
		tvShakeHint.setText(mLanguageUtil.getString("common_msg_sound_vibration"));
		tvShake.setText(mLanguageUtil.getString("common_msg_shake_text"));
		tvNoticeHint.setText(mLanguageUtil.getString("setting_notice3"));
		tvVoice.setText(mLanguageUtil.getString("common_msg_noise_text"));
		tvAlarmShow.setText(mLanguageUtil.getString("common_msg_alarm_text"));
		tvNotifiation.setText(mLanguageUtil.getString("common_msg_notice_text"));
		tvNotifySettings.setText(mLanguageUtil.getString("setting_notice1"));
		tvAlarmToneHint.setText(mLanguageUtil.getString("common_msg_tone_text"));

		mAlarmCB.setOnClickListener(this);
		mSoundCB.setOnClickListener(this);
		mShakeCB.setOnClickListener(this);

		mDisturbTV.setOnClickListener(this);
		mDisturbLayout.setOnClickListener(this);
		flAlarmToneLayout.setOnClickListener(this);
		// Sound and vibrate first come from the locally saved flags; a successful GetConfigure
		// later overwrites them through initCheckBox.
		mSoundCB.setChecked(SharedPre.getInstance(this).getNoise());
		mShakeCB.setChecked(SharedPre.getInstance(this).getVibrate());
		flAlarmToneLayout.setVisibility(mSoundCB.isChecked() ? View.VISIBLE : View.GONE);
	}

	/**
	 * Handles three request pairs (GetConfigure, SetConfigure, set_alarm_tone), each by its
	 * success or failure flag. The checks are separate if-chains, so the flag of any one of them
	 * is matched here.
	 */
	public void onEventMainThread(EventBusModel event) {

		if (event.flag.equals(C.message.getSuccessFlag("GetConfigure"))) {
			if (event.getData().code == 0) {
				Configure configure = null;
				// If the payload is not a Configure, an empty Configure is used instead of leaving
				// the screen without data.
				try {
					configure = (Configure) event.getData().getData();
				} catch (Exception e) {
					configure = new Configure();
				}
				mArgs[0] = GlobalData.getUser().id;
				mArgs[1] = configure.message;
				mArgs[2] = configure.dayall;
				mArgs[3] = configure.startTime;
				mArgs[4] = configure.endTime;
				mArgs[5] = configure.sound;
				mArgs[6] = configure.shock;
				mArgs[7] = configure.language;
				mArgs[8] = configure.timeZones;
				mArgs[9] = configure.isltAuto;
				mArgs[10] = configure.promptTone;
				// initOrigCB must run first. initCheckBox copies the orig* fields back into mArgs,
				// so calling it earlier would overwrite the server values with the previous
				// originals.
				initOrigCB();
				initCheckBox();
				setDisturbText();
				mLoadingView.setVisibility(View.GONE);
			} else {
				mLoadingView.setVisibility(View.VISIBLE);
				mLoadingView.showNoResultData();
			}
		} else if (event.flag.equals(C.message.getFailureFlag("GetConfigure"))) {
			mLoadingView.setVisibility(View.VISIBLE);
			mLoadingView.showNetworkError();
		}

		// On an accepted save, the values now in mArgs become the new originals. On a rejected or
		// failed save, the switches are rolled back to the originals.
		if (event.flag.equals(C.message.getSuccessFlag("SetConfigure"))) {// 设置配置成功
			mLoadingView.setVisibility(View.GONE);
			if (event.getCode() == 0) {
				initOrigCB();
			} else {
				showToast(RetCode.getCodeMsg(this, event.getCode()));
				initCheckBox();
			}
		} else if (event.flag.equals(C.message.getFailureFlag("SetConfigure"))) {// 设置配置失败
			mLoadingView.setVisibility(View.GONE);
			showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
			initCheckBox();
		}
		// The tone label and mArgs[10] were already changed when the tone was picked, so this
		// branch only reports the outcome.
		if (event.flag.equals(C.message.getSuccessFlag("set_alarm_tone"))) {
			if (event.getData().code == 0) {
				showToast(mLanguageUtil.getString("common_setting_success"));
			} else {
				showToast(mLanguageUtil.getString("common_setting_failed"));
			}
		} else if (event.flag.equals(C.message.getFailureFlag("set_alarm_tone"))) {
			showToast(mLanguageUtil.getString("common_setting_failed"));
		}
	}

	/** Sets the switches (and the local sound and vibrate flags) back to the last saved values. */
	private void initCheckBox() {
		mArgs[1] = origAlarmCB;
		mArgs[5] = origSoundCB;
		mArgs[6] = origShakeCB;
		mAlarmCB.setChecked("1".equals(origAlarmCB));
		mSoundCB.setChecked("1".equals(origSoundCB));
		mShakeCB.setChecked("1".equals(origShakeCB));
		flAlarmToneLayout.setVisibility(mSoundCB.isChecked() ? View.VISIBLE : View.GONE);
		// onClick saved these flags locally before the server answered, so they are written again
		// here to match the restored switches.
		SharedPre.getInstance(this).saveNoise(mSoundCB.isChecked());
		SharedPre.getInstance(this).saveVibrate(mShakeCB.isChecked());
	}

	/**
	 * Default is "0", so a rollback before any configuration has loaded unchecks all three
	 * switches.
	 */
	private String origAlarmCB = "0";
	private String origSoundCB = "0";
	private String origShakeCB = "0";

	/**
	 * 记录原始值
	 */
	private void initOrigCB() {
		origAlarmCB = mArgs[1];
		origSoundCB = mArgs[5];
		origShakeCB = mArgs[6];
	}

	@Override
	public void initNavigationBar() {
		// Hides the back button and sets the localized title.
		getNavigation().setShowBackButton(false);
		getNavigation().setNavTitle(mLanguageUtil.getString("common_msg_setting_text"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops event delivery to this activity once it is destroyed.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_msg_alarm_layout:// 点击进入报警
			startActivity(AlarmReceiveSettingActivity.class);
			break;
		case R.id.common_msg_alarm_cb:
			// A CheckBox has already toggled when onClick runs, so isChecked() is the new state
			// being requested.
			mArgs[1] = mAlarmCB.isChecked() ? "1" : "0";
			mSProxy.Method("SetConfigure", mArgs);
			break;
		case R.id.common_msg_disturb:// 进入免打扰页面
		case R.id.common_msg_disturb_tv:
		case R.id.common_msg_disturb_layout:
			// DisturbWindow gets the current array under "arg" with request code 1. Its edited
			// copy comes back in onActivityResult.
			Bundle arg = new Bundle();
			arg.putStringArray("arg", mArgs);
			startActivity(DisturbWindow.class, arg, 1);
			break;
		case R.id.common_msg_noise_cb:
			// No break: after recording the sound flag, control falls into the vibrate case. That
			// case re-reads the vibrate box and sends one SetConfigure that carries both values.
			mArgs[5] = mSoundCB.isChecked() ? "1" : "0";
			flAlarmToneLayout.setVisibility(mSoundCB.isChecked() ? View.VISIBLE : View.GONE);
			SharedPre.getInstance(this).saveNoise(mSoundCB.isChecked());
		case R.id.common_msg_shake_cb:
			mArgs[6] = mShakeCB.isChecked() ? "1" : "0";
			SharedPre.getInstance(this).saveVibrate(mShakeCB.isChecked());
			mSProxy.Method("SetConfigure", mArgs);
			break;
		case R.id.common_msg_alarm_tone_layout:
			showToneDialog(tvAlarmTone.getText().toString());
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked, so any RESULT_OK result replaces the whole mArgs array
		// with the returned "arg" array.
		if (resultCode == RESULT_OK) {
			mArgs = data.getStringArrayExtra("arg");
			setDisturbText();
		}
	}

	// 设置免打扰时间
	@SuppressLint("SetTextI18n")
	private void setDisturbText() {
		// dayall "0" gives the set_open text followed by an hour range; any other value shows
		// set_close alone.
		String state = mArgs[2].equals("0") ? mLanguageUtil.getString("set_open") 
				: mLanguageUtil.getString("set_close");
		// Only the hour before the first ':' is kept, with one leading zero removed. Example:
		// "08:30" and "22:00" give "8-22", and "00:00" gives "0".
		String startString = mArgs[3].split(":")[0];
		if(startString.startsWith("0") && startString.length()==2)
			startString = startString.substring(1,2);
		String endString = mArgs[4].split(":")[0];
		if(endString.startsWith("0") && endString.length()==2)
			endString = endString.substring(1,2);
		if(mArgs[2].equals("0"))
			mDisturbTV.setText(state +" "+ startString + "-" + endString);
		else
			mDisturbTV.setText(state);
	}

	Dialog dialog;
	ListView tonesList;
	String[] soundArray = null;
	/**
	 * Indexed by dialog row. Row i (i ≥ 1) plays emphasis[i]; entry 0 is never read because row 0
	 * uses the system default notification sound.
	 */
	int[] emphasis = { R.raw.ordinary_1, R.raw.ordinary_1, R.raw.ordinary_3, R.raw.ordinary_4,
			R.raw.ordinary_5, R.raw.emphasis_default, R.raw.emphasis_1, R.raw.emphasis_3 };
	Ringtone ringtone;

	public void showToneDialog(String showName) {
		// Checks the entry whose show name equals the current label text. If the label matches no
		// entry, nothing is checked.
		for (AlarmToneEntity alarmTone : alarmTones) {
			alarmTone.setChecked(false);
			if (alarmTone.getPromptToneShowName().equals(showName)) {
				alarmTone.setChecked(true);
			}
		}
		adapter.setData(alarmTones);
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.frame_share_dialog_activity_Style);
		View dialogView = LayoutInflater.from(this).inflate(R.layout.alarm_tone_setting_list, null);
		TextView tvCancel = (TextView) dialogView.findViewById(R.id.frame_tone_cancel);
		tvCancel.setOnClickListener(new View.OnClickListener() {// 取消

					@Override
					public void onClick(View v) {
						if (dialog != null) {
							dialog.dismiss();
						}
					}
				});
		tonesList = (ListView) dialogView.findViewById(R.id.prompt_tone_list);
		tonesList.setAdapter(adapter);
		tonesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Uri pushSound = null;
				// Row 0 is the device's default notification sound; the other rows use raw
				// resources from this package.
				if (0 == position) {
					pushSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				} else {
					pushSound = Uri.parse("android.resource://" + getPackageName() + "/"
							+ emphasis[position]);
				}
				// Stops the previous preview so that only one tone plays at a time; the ringtone
				// field keeps the one now playing.
				if (ringtone != null && ringtone.isPlaying()) {
					ringtone.stop();
				}
				ringtone = RingtoneManager.getRingtone(getApplicationContext(), pushSound);
				if (ringtone != null) // null when the tone cannot be opened
					ringtone.play();
		
				// Rows, alarmTones and soundArray share indexes because setData builds one entity
				// per soundArray entry, in order. mArgs[10] is updated so that later SetConfigure
				// calls also carry the new tone.
				SharedPre.getInstance(MessageSettingActivity.this).saveNoticeSound(soundArray[position]);
				mArgs[10] = alarmTones.get(position).getPromptToneName();
				mSProxy.Method("set_alarm_tone", mArgs[10]);
				tvAlarmTone.setText(alarmTones.get(position).getPromptToneShowName());
				MessageSettingActivity.this.showToast(alarmTones.get(position).getPromptToneName());
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
		// The dialog is shown before its window content is replaced with the tone list, and then
		// it is anchored to the bottom at full display width. The dialog field is assigned here,
		// before either listener above can fire.
		dialog = builder.create();
		dialog.show();
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setContentView(dialogView);

		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = display.getWidth(); // 设置宽度
		dialog.getWindow().setAttributes(lp);
	}

	@SuppressLint("SetTextI18n")
	void setData() {
		soundArray = getResources().getStringArray(R.array.message_setting_emphasis_tones);
		String sound =SharedPre.getInstance(this).getNoticeSound();
		// Row 0 is labelled with the default-name text, and row i with the tone-name text plus i
		// (row 3 is the tone name followed by "3").
		for (int i = 0; i < soundArray.length; i++) {
			AlarmToneEntity alarmTone = new AlarmToneEntity();
			alarmTone.setPromptToneName(soundArray[i]);
			if (i != 0)
				alarmTone.setPromptToneShowName(mLanguageUtil.getString("common_setting_tone_name") + i);
			else
				alarmTone.setPromptToneShowName(mLanguageUtil.getString("common_setting_tone_default_name"));
			// The label changes only when the stored sound matches a non-default entry; otherwise
			// it keeps its layout text.
			if(soundArray[i].equals(sound) && i != 0)
				tvAlarmTone.setText(mLanguageUtil.getString("common_setting_tone_name")+i);
			alarmTones.add(alarmTone);
		}
	}
}
