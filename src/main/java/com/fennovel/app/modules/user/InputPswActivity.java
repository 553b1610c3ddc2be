/*
 * Collects a new password twice and submits it either to finish a registration or to reset a
 * forgotten password, depending on the "dofunction" extra stored in mDoFunction. onCreate reads
 * the phone, verification code and mode from the intent, then initView fills in the localized
 * texts and adapts the button label and hint to the mode. A click on bt_next validates both fields
 * and picks one of three request names for mSProxy. Replies arrive as EventBusModel events in
 * onEventMainThread, which routes them by each request's flag, and EventBus registration spans
 * onCreate to onDestroy.
 */
package com.fennovel.app.modules.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.views.ContainsEmojiEditText;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 输入密码页
 */
@ContentView(R.layout.user_input_password_activity)
public class InputPswActivity extends BaseActivity {
	@ViewInject(R.id.user_enter_account)
	ContainsEmojiEditText mPwdEdit;
	@ViewInject(R.id.user_psw_number)
	ContainsEmojiEditText mPwdAgainEdit;
	@ViewInject(R.id.password_set_error)
	TextView mError;
	@ViewInject(R.id.user_input_page_title_left)
	TextView mTitleLeft;
	@ViewInject(R.id.user_input_page_title_right)
	TextView mTitleRight;
	@ViewInject(R.id.user_get_code)
	TextView mBtnGetCode;
	@ViewInject(R.id.bt_next)
	Button mConfirmBt;
	@ViewInject(R.id.password_forgot_Prompt)
	TextView tvforgotHint;
	private String mPhone;
	private String mValidCode;
	
	/** 1 注册 2 修改 **/
	public int mDoFunction = 1;

	@Override
	public void initNavigationBar() {
		getNavigation().setNavTitle(mLanguageUtil.getString("user_set_password"));
		getNavigation().setShowBackButton(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		// The intent must carry extras, since getExtras() is used without a check; validCode is
		// sent only in mode 2.
		mDoFunction = getIntent().getExtras().getInt("dofunction");
		mPhone = getIntent().getExtras().getString("phone");
		mValidCode = getIntent().getExtras().getString("validCode");
		mTitleLeft.setTextColor(getResources().getColor(R.color.common_color_9b9b9b));
		mTitleRight.setTextColor(getResources().getColor(R.color.common_color_3e99ff));
		initView();
	}
	
	public void initView() {
		tvforgotHint.setText(mLanguageUtil.getString("password_forgot_Prompt_by_phone"));
		mConfirmBt.setText(mLanguageUtil.getString("user_next_text"));
		mBtnGetCode.setText(mLanguageUtil.getString("user_get_verification_code"));
		mPwdAgainEdit.setHint(mLanguageUtil.getString("user_text_psw"));
		mPwdEdit.setHint(mLanguageUtil.getString("user_text_login"));
		mTitleRight.setText(mLanguageUtil.getString("user_set_psw"));
		mTitleLeft.setText(mLanguageUtil.getString("user_input_cellphone"));
		mTitleLeft.setTextColor(getResources().getColor(R.color.common_black));
		mTitleRight.setTextColor(getResources().getColor(R.color.common_text_1));
		mBtnGetCode.setVisibility(View.GONE);
		mError.setVisibility(View.VISIBLE);
		// These hints replace the ones set a few lines above, so the fields end up showing the
		// common_input_pwd and common_input_psw_repeat texts.
		mPwdEdit.setHint(mLanguageUtil.getString("common_input_pwd"));
		mPwdEdit.setFilteringChinese(true);
		mPwdAgainEdit.setHint(mLanguageUtil.getString("common_input_psw_repeat"));
		mPwdAgainEdit.setFilteringChinese(true);
		mPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		mPwdAgainEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		// Mode 1 hides the forgot-password hint and labels the button for registration. Mode 2
		// keeps the hint and labels it for modification. Any other value keeps the user_next_text
		// label.
		switch (mDoFunction) {
		case 1:
			tvforgotHint.setVisibility(View.GONE);
			mConfirmBt.setText(mLanguageUtil.getString("user_register"));
			break;
		case 2:
			mConfirmBt.setText(mLanguageUtil.getString("user_modify"));
			break;
		default:
			break;
		}
	}

	@OnClick(R.id.bt_next)
	public void onClick(View view) {
		// Validation stops at the first failing rule: empty fields, then a mismatch, then fewer
		// than 6 characters, then the letter-and-digit check. For example, "abcdef" typed twice
		// fails only the last rule. By that point both fields are equal, so checking either one
		// gives the same result.
		if (Functions.isEmptys(mPwdEdit.getText().toString(), mPwdAgainEdit.getText().toString())) {// 判断是否为空
			/**请输入密码*/
			mError.setText(mLanguageUtil.getString("common_input_pwd"));
		}else if(!Functions.isEquals(mPwdEdit.getText().toString(), mPwdAgainEdit.getText().toString())){//判断两次密码是否相同
			/**您两次输入的密码不同*/
			mError.setText(mLanguageUtil.getString("user_password_not_equ"));
		}else if(mPwdEdit.getText().toString().length() < 6){
			/**密码长度不小于6位*/
			mError.setText(mLanguageUtil.getString("common_password_length_hint"));
		}else if(!checkPassword(mPwdAgainEdit.getText().toString())){
			/**密码不能为简单密码，必须字母和数字组合*/
			mError.setText(mLanguageUtil.getString("too_simple_password"));
		}else{
			mError.setText("");
			showProgressDialog(mLanguageUtil.getString("common_sending_request"));
			if (mDoFunction == 1) {
				mSProxy.Method("reg_setPassword", mPhone, mPwdAgainEdit.getText().toString());
			} else if (mDoFunction == 2) {
				// A reset goes to reg_resetPassWord when Constant.MAP_TYPE is "baidu" in any
				// letter case, and otherwise to reg_resetPasswordForEmailUser. Both requests carry
				// the verification code, and any mode other than 1 or 2 sends no request.
				if(Constant.MAP_TYPE.equalsIgnoreCase("baidu")){
					mSProxy.Method("reg_resetPassWord", mPhone, mPwdAgainEdit.getText().toString(),mValidCode);	
				}else{
					mSProxy.Method("reg_resetPasswordForEmailUser", mPhone, mPwdAgainEdit.getText().toString(), mValidCode);
					
				}
			}
		}
		// The shake runs after every click, including a valid one, where it is the cleared error
		// text that shakes.
		Animation shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.common_shake);
		mError.startAnimation(shake);
	}

	public void onEventMainThread(EventBusModel event) {
		// The progress dialog closes for every event delivered here, before the flag is checked;
		// the three if chains below are tested independently.
		closeProgressDialog();
		if (event.flag.equals(C.message.getSuccessFlag("reg_setPassword"))) {
			if (event.getCode() == 0) {
				// The password is read from the field again when the reply arrives and is handed,
				// with the phone number, to RegisterSuccessActivity.
				Bundle bundle = new Bundle();
				bundle.putString("account", mPhone);
				bundle.putString("pwd", mPwdAgainEdit.getText().toString());
				startActivity(RegisterSuccessActivity.class, bundle);
			} else {
				showToast(RetCode.getCodeMsg(getApplicationContext(), event.getCode()));
			}
		} else if (event.flag.equals(C.message.getFailureFlag("reg_setPassword"))) {
			showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
		}
		if (event.flag.equals(C.message.getSuccessFlag("reg_resetPassWord"))) {
			if (event.getCode() == 0) {
				Intent mIntent = new Intent(this, LoginActivity.class);
				// NEW_TASK together with CLEAR_TASK removes the existing activities, so after a
				// reset, back does not return into this flow.
				mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				showToast(mLanguageUtil.getString("modify_password_success"));
				startActivity(mIntent);
			} else {
				showToast(RetCode.getCodeMsg(getApplicationContext(), event.getCode()));
			}
		} else if (event.flag.equals(C.message.getFailureFlag("reg_resetPassWord"))) {
			showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
		}
		if (event.flag.equals(C.message.getSuccessFlag("reg_resetPasswordForEmailUser"))) {
			if (event.getCode() == 0) {
				Intent mIntent = new Intent(this, LoginActivity.class);
				mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				showToast(mLanguageUtil.getString("modify_password_success"));
				startActivity(mIntent);
			} else {
				showToast(RetCode.getCodeMsg(getApplicationContext(), event.getCode()));
			}
		} else if (event.flag.equals(C.message.getFailureFlag("reg_resetPasswordForEmailUser"))) {
			showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	// 密码检查
	private final String NUMBERREGEX = "\\d";
	/**
	 * Both patterns match only ASCII characters, so a non-Latin letter does not count toward the
	 * letter requirement.
	 */
	private final String CHARACTERRREGEX = "[A-Za-z]";
		
	/**
	 * find() succeeds on a single match anywhere in the string, e.g. "abc1" matches \d through its
	 * last character; the pattern is compiled again on each call.
	 */
	private boolean matchPassword(String password, String regex) {// 匹配密码
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(password);
		if (matcher.find()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Requires at least one digit and one letter: "abc123" passes, while "123456" and "abcdef"
	 * fail.
	 */
	private boolean checkPassword(String password) {// 由字母+数字组成
		if (matchPassword(password, NUMBERREGEX) && matchPassword(password, CHARACTERRREGEX)) {
			return true;
		}

		return false;
	}
}
