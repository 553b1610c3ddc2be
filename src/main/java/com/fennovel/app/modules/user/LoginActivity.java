/*
 * Sends a reg_login request from the form and handles its reply from the EventBus. onClick
 * validates the fields, keeps the account and password it sent, and posts the encrypted
 * credentials. onEventMainThread reads the reply's data object, stores the token, the credentials
 * and the user profile in SharedPre and GlobalData, then leaves for the next screen. Bus
 * registration runs from onCreate to onDestroy.
 */
package com.fennovel.app.modules.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Des;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.UserInfo;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.md5.MD5Utils;
import com.google.gson.Gson;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login with account and password (reg_login, as SplashActivity's automatic login), with the
 * links to register and to reset a forgotten password. Extras "account" and "pwd", when given,
 * fill the fields.
 */
@ContentView(R.layout.screens_login_activity)
public class LoginActivity extends BaseActivity {
	@ViewInject(R.id.login_account)
	EditText mAccountET;
	@ViewInject(R.id.login_password)
	EditText mPswET;
	@ViewInject(R.id.login_error)
	TextView mError;
	private SharedPre mSP;
	private String mAccount, mPsw;

	@Override
	public void initNavigationBar() {
		getNavigation().setShowBackButton(false);
		getNavigation().setNavTitle(mLanguageUtil.getString("screens_login_title"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		mSP = SharedPre.getInstance(this);
		String account = getIntent().getStringExtra("account");
		// An account extra takes precedence over the saved account.
		mAccountET.setText(account != null ? account : mSP.getAccount());
		if (getIntent().getStringExtra("pwd") != null)
			mPswET.setText(getIntent().getStringExtra("pwd"));
	}

	@OnClick({R.id.login_submit, R.id.login_register, R.id.login_forgot})
	public void onClick(View view) {
		// The account is trimmed; the password is taken exactly as typed.
		String account = mAccountET.getText().toString().trim();
		switch (view.getId()) {
		case R.id.login_submit:
			String psw = mPswET.getText().toString();
			if (Functions.isEmptys(account, psw)) {
				showError(mLanguageUtil.getString("screens_input_account_password"));
				return;
			}
			// Clears any earlier error before the request goes out.
			mError.setText("");
			showProgressDialog(mLanguageUtil.getString("screens_logging_in"));
			try {
				// Kept so the reply handler stores the values that were sent, even if the fields
				// change while waiting.
				mAccount = account;
				mPsw = psw;
				Des des = new Des("YOUR_DES_KEY");
				// The account is DES-encrypted as typed; the password is MD5-hashed first, and the
				// hash is then DES-encrypted.
				mSProxy.Method("reg_login", des.encrypt(account), des.encrypt(MD5Utils.encryption(psw)));
			} catch (Exception e) {
				e.printStackTrace();
				// If building or sending the request throws, no reply will come to close the
				// dialog, so it is closed here.
				closeProgressDialog();
			}
			break;
		case R.id.login_register:
		case R.id.login_forgot:
			if (TextUtils.isEmpty(account)) {
				showError(mLanguageUtil.getString("screens_input_account"));
				return;
			}
			Bundle bundle = new Bundle();
			// InputPswActivity receives dofunction 1 to register or 2 to reset the password, with
			// the account passed as "phone".
			bundle.putInt("dofunction", view.getId() == R.id.login_register ? 1 : 2);
			bundle.putString("phone", account);
			startActivity(InputPswActivity.class, bundle);
			break;
		default:
			break;
		}
	}

	private void showError(String msg) {
		mError.setText(msg);
		mError.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.common_shake));
	}

	public void onEventMainThread(EventBusModel model) {
		if (model.flag.equals(C.message.getSuccessFlag("reg_login"))) {
			closeProgressDialog();
			try {
				PackageModel packageModel = model.getData();
				if (packageModel.code == 0 && !packageModel.isNullRecord) {
					// The data object is read from the raw reply JSON in model.json, not from
					// packageModel.
					JSONObject mJObj = (JSONObject) new JSONObject(model.json).get("data");
					try {
						// A missing or non-boolean orderFlag only skips that setting; the login
						// goes on.
						mSP.saveBoolean(SharedPre.KEY_ORDER_FLAG, mJObj.getBoolean("orderFlag"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					mSP.saveToken(mJObj.getString("accessToken"));
					mSP.saveAccount(mAccount);
					mSP.saveUserPswd(mPsw);

					// Gson parses the data's userInfo field; if accessToken or userInfo is
					// missing, an exception is thrown and ends in the generic error below.
					UserInfo userInfo = new Gson().fromJson(mJObj.get("userInfo").toString(), UserInfo.class);
					GlobalData.setUser(userInfo);
					GlobalData.isNormalUser = true;
					mSP.saveUserName(userInfo.name);
					mSP.saveUserID(userInfo.id);
					mSP.saveUserCompany(userInfo.companyName);
					mSP.saveUserType(userInfo.userType);
					mSP.saveUserParentFlag(userInfo.parentFlag);
					mSP.saveUserOrgId(userInfo.orgId + "");
					mSP.saveUserTel(userInfo.userTel);
					mSP.saveAutoLogin(true);
					userInfo.loginUser = mAccount;
					mSP.saveLoginTime(System.currentTimeMillis());
					toMain();
				} else {
					showError(model.getMsg());
				}
			} catch (Exception e) {
				e.printStackTrace();
				showError(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
			}
		} else if (model.flag.equals(C.message.getFailureFlag("reg_login"))) {
			closeProgressDialog();
			showError(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
		}
	}

	private void toMain() {
		// Logging in with the default password opens the password change screen instead of the
		// main screen.
		if (TextUtils.equals(mPsw, GlobalData.DEFAULT_PSW)) {
			ChangePswActivity.start_(this, true);
		} else {
			startActivity(new Intent(this, MainActivity.class));
		}
		// Finishing removes the login screen, so Back does not return to it.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
