package com.fennovel.app.modules.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.modules.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * The do-not-disturb editor MessageSettingActivity starts for a result with "arg", its
 * configuration String[11] (0 user id, 1 message, 2 dayall, 3 startTime, 4 endTime, 5 sound,
 * 6 shock, 7 language, 8 timeZones, 9 isltAuto, 10 promptTone). Save sends the whole array with
 * SetConfigure (MessageSettingActivity handles the reply) and hands it back with RESULT_OK.
 * dayall "0" means do-not-disturb is on between startTime and endTime ("HH:mm").
 */
@ContentView(R.layout.screens_disturb_activity)
public class DisturbWindow extends BaseActivity {
	@ViewInject(R.id.disturb_on)
	CheckBox mOnCB;
	@ViewInject(R.id.disturb_start)
	EditText mStartET;
	@ViewInject(R.id.disturb_end)
	EditText mEndET;
	@ViewInject(R.id.disturb_error)
	TextView mError;
	private String[] mArgs;

	@Override
	public void initNavigationBar() {
		getNavigation().setShowBackButton(false);
		getNavigation().setNavTitle(mLanguageUtil.getString("screens_disturb_title"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mArgs = getIntent().getStringArrayExtra("arg");
		// A missing or short array is replaced by eleven nulls, so the index writes below can't
		// fail; the fields then start empty and unchecked.
		if (mArgs == null || mArgs.length < 11)
			mArgs = new String[11];
		// Checked means dayall "0", do-not-disturb on.
		mOnCB.setChecked("0".equals(mArgs[2]));
		mStartET.setText(mArgs[3]);
		mEndET.setText(mArgs[4]);
	}

	@OnClick(R.id.disturb_save)
	public void onClick(View view) {
		String start = toTime(mStartET.getText().toString());
		String end = toTime(mEndET.getText().toString());
		// Nothing is saved or sent until both times parse.
		if (start == null || end == null) {
			mError.setText(mLanguageUtil.getString("screens_disturb_bad_time"));
			return;
		}
		mArgs[2] = mOnCB.isChecked() ? "0" : "1";
		mArgs[3] = start;
		mArgs[4] = end;
		// The whole array goes out, its other entries unchanged.
		mSProxy.Method("SetConfigure", mArgs);
		// The same edited array goes back to the caller under "arg".
		setResult(RESULT_OK, new Intent().putExtra("arg", mArgs));
		finish();
	}

	/** "H:mm" or "HH:mm" as "HH:mm"; null when it is not a time of day. */
	private static String toTime(String text) {
		String[] parts = text.trim().split(":");
		// The hour takes one or two digits and the minute exactly two: "7:05" passes, "7:5" and
		// "07:05:00" don't.
		if (parts.length != 2 || !parts[0].matches("\\d{1,2}") || !parts[1].matches("\\d{2}"))
			return null;
		int hour = Integer.parseInt(parts[0]), minute = Integer.parseInt(parts[1]);
		// "24:00" is rejected; "7:05" comes back as "07:05".
		if (hour > 23 || minute > 59)
			return null;
		return String.format("%02d:%s", hour, parts[1]);
	}
}
