/*
 * Lets a signed-in user change their password. onClick checks the three fields and reports
 * failures through showErrorMsg, which sets the hint text and shakes it using the animator built
 * by nope. A form that passes sends an "updateUserPwd" request through ServiceProcessProxy, and
 * the reply arrives as an EventBusModel in onEventMainThread. That is why the activity registers
 * with EventBus in onCreate and unregisters in onDestroy. mNewPsw carries the new password from
 * the click to the reply, and changeSuccess carries the outcome from the reply to onBackPressed.
 */
package com.fennovel.app.modules.user;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Property;
import android.view.View;
import android.widget.TextView;

import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Des;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.service.ServiceProcessProxy;
import com.fennovel.app.views.ContainsEmojiEditText;
import com.fennovel.md5.MD5Utils;

import de.greenrobot.event.EventBus;

public class ChangePswActivity extends BaseActivity implements View.OnClickListener{
	private ContainsEmojiEditText mOldPswET, mNewPswET, mNewPsw1ET;
	private TextView mPswHintTV;
	private ObjectAnimator nopeAnimator;
	private String mNewPsw = "";
	private boolean mFromLogin = false;
	private boolean changeSuccess = false;
	
	/**
	 * The flag travels as the "api_data" extra, which onCreate reads back into mFromLogin, where
	 * it also picks the title in initNavigationBar.
	 */
	public static void start_(Context context, boolean fromLogin) {
		Intent intent = new Intent(context, ChangePswActivity.class);
		intent.putExtra("api_data", fromLogin);
		context.startActivity(intent);
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		mFromLogin = getIntent().getBooleanExtra("api_data", false);
		setContentView(R.layout.activity_change_psw);
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		
		mOldPswET = (ContainsEmojiEditText) findViewById(R.id.mOldPswET);
		mNewPswET = (ContainsEmojiEditText) findViewById(R.id.mNewPswET);
		mNewPsw1ET = (ContainsEmojiEditText) findViewById(R.id.mNewPsw1ET);
		mPswHintTV = (TextView) findViewById(R.id.mPswHintTV);
		
        mOldPswET.post(new Runnable() {
            @Override
            public void run() {
            	mOldPswET.requestFocus();
            }
        });
	}

	@Override
	public void initNavigationBar() {
		getNavigation().setNavTitle(mFromLogin ? "修改初始密码" : "修改密码");
	}
	
	@Override
	public void onBackPressed() {
		// MainActivity opens first only when the screen came from login and the change went
		// through; otherwise back just closes this screen.
		if(mFromLogin && changeSuccess){
			startActivity(MainActivity.class);
		}
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.mSubmitBT:
			String oldPsw = mOldPswET.getText().toString();
			mNewPsw = mNewPswET.getText().toString();
			String newPsw1 = mNewPsw1ET.getText().toString();
			// Checks run in a fixed order and stop at the first failure, so only one message
			// shows; e.g. "abcdef" in both new fields passes the length check but stops at the
			// letter-and-digit rule.
			if(TextUtils.isEmpty(oldPsw) || TextUtils.isEmpty(mNewPsw) || TextUtils.isEmpty(newPsw1)){
				showErrorMsg("密码不能为空!");
				return;
			}
			if(oldPsw.length() < 6){
				showErrorMsg("旧密码输入错误!");
				return;
			}
			if(mNewPsw.length() < 6 || newPsw1.length() < 6){
				showErrorMsg("密码长度不小于6位!");
				return;
			}
			if(!isTruePsw(mNewPsw)){
				showErrorMsg("密码必须是字母和数字组合!");
				return;
			}
			if(!TextUtils.equals(mNewPsw, newPsw1)){
				showErrorMsg("两次输入密码不一致!");
				return;
			}
			showProgressDialog("");
			try {
				Des des = new Des("YOUR_DES_KEY");
				String account = SharedPre.getInstance(this).getAccount();
				// The account and the MD5 hashes of the new and old passwords are each encrypted
				// with Des before sending, so neither plain password is passed to Method.
				ServiceProcessProxy.getInstance().Method("updateUserPwd", des.encrypt(account), des.encrypt(MD5Utils.encryption(mNewPsw)), des.encrypt(MD5Utils.encryption(oldPsw)));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	public void onEventMainThread(EventBusModel event) {
		// Only flags for updateUserPwd close the dialog; other events pass through untouched. A
		// code of 0 counts as success: the new password kept from the click is saved and
		// onBackPressed closes the screen.
		if(event.flag.equals(C.message.getSuccessFlag("updateUserPwd"))){
			closeProgressDialog();
			if(event.getData().code == 0){
				changeSuccess = true;
				ToastUtil.showToast(this, "修改成功");
				SharedPre.getInstance(this).saveUserPswd(mNewPsw);
				onBackPressed();
			}else{
				showErrorMsg(event.getMsg());
			}
		} else if(event.flag.equals(C.message.getFailureFlag("updateUserPwd"))) {
			closeProgressDialog();
			showErrorMsg(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
		}
	}
	
	/**
	 * @Description: 判断密码组成是否正确（需同时包含字母和数字）
	 */
	private boolean isTruePsw(String str) {
		// Character.isLetter also accepts non-Latin letters, so "密码1234" passes while "123456"
		// does not.
		boolean hasLetter = false, hasNum = false;
		for (int i = 0; i < str.length(); i++) {
			if (Character.isDigit(str.charAt(i))) {
				hasNum = true;
			}
			if (Character.isLetter(str.charAt(i))) {
				hasLetter = true;
			}
		}
		return hasNum && hasLetter ? true : false;
	}
	
	private void showErrorMsg(String msg) {
		mPswHintTV.setText(msg);
		// A shake that is already running is not restarted, so repeated errors only update the
		// text; a repeat count of 1 plays the 500 ms shake twice.
		if (nopeAnimator == null || (nopeAnimator != null && !nopeAnimator.isRunning())) {
			nopeAnimator = nope(mPswHintTV);
			nopeAnimator.setRepeatCount(1);// 重复
			nopeAnimator.start();
		}
	}
	
	/**
	 * @Description: 密码抖动
	 * @param view 控件
	 * @return ObjectAnimator 返回动画
	 */
	public ObjectAnimator nope(final View view) {
		int delta = view.getResources().getDimensionPixelOffset(R.dimen.common_margin_5);
		Property<View, Float> property = View.TRANSLATION_X;
		Keyframe kf0 = Keyframe.ofFloat(0f, 0f);
		Keyframe kf2 = Keyframe.ofFloat(0.26f, delta);
		Keyframe kf1 = Keyframe.ofFloat(0.1f, -delta);
		Keyframe kf4 = Keyframe.ofFloat(0.58f, delta);
		Keyframe kf8 = Keyframe.ofFloat(0.9f, delta);
		Keyframe kf3 = Keyframe.ofFloat(0.42f, -delta);
		Keyframe kf5 = Keyframe.ofFloat(0.74f, -delta);
		Keyframe kf6 = Keyframe.ofFloat(1f, 0f);
		// Keyframes are passed in fraction order, not name order: 0, then -delta at 0.1,
		// alternating +delta/-delta at 0.26 through 0.74, +delta at 0.9 and back to 0 at 1. delta
		// is common_margin_5 in pixels.
		PropertyValuesHolder pvhTranslateX = PropertyValuesHolder.ofKeyframe(property, kf0, kf1, kf2, kf3, kf4,
				kf5, kf8, kf6);
		return ObjectAnimator.ofPropertyValuesHolder(view, pvhTranslateX).setDuration(500);
	}
}
