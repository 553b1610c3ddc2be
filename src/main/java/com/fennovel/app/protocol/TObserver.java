/*
 * Wraps an RxJava Observer of raw response bodies so that callers receive each body as a string
 * through tNext. When the JSON "code" equals RetCode.SESSION_OVERDUE, it recovers from the expired
 * session: it logs in again with the stored account and password and saves the new token and user
 * data in SharedPre and GlobalData. It then re-signs the original request parameters with the new
 * token and hands them to reload so the subclass can resend. Subclasses override tNext, reload and
 * onError, while onNext and onCompleted are final. Parsing and login failures end in onError.
 */
package com.fennovel.app.protocol;

import com.google.gson.Gson;
import com.fennovel.app.GlobalData;
import com.fennovel.app.MainApplication;
import com.fennovel.app.common.DateToStringUtils;
import com.fennovel.app.common.Des;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.UserInfo;
import com.fennovel.app.utils.Constant;
import com.fennovel.httpcrypt.utils.HttpCrypto;
import com.fennovel.md5.MD5Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observer;

public class TObserver implements Observer<ResponseBody> {
    /**
     * Private copy of the caller's request parameters; it is updated in place with the new token
     * and signature before reload receives it.
     */
    private Map<String,String> mMaps = new HashMap<>();
    public TObserver(Map<String,String> maps){
        // A null map leaves the copy empty, so reload would then receive only the new token and
        // signature.
        if(maps!= null) {
            mMaps.putAll(maps);
        }
    }
    public void reload(Map<String,String> maps){

    }
    public void tNext(String value){

    }
    @Override
    public final void onNext(ResponseBody value) {
        try {
            // string() reads the whole body, so the body can be consumed only once, here.
            String json = value.string();
            JSONObject jsonObject = new JSONObject(json);
            // optInt yields 0 when "code" is missing, so such responses go to tNext unless
            // SESSION_OVERDUE is 0.
            int code = jsonObject.optInt("code");
            if(code == RetCode.SESSION_OVERDUE){
                Des mDes = new Des("YOUR_DES_KEY");
                final SharedPre mSP = SharedPre.getInstance(MainApplication.getInstance());
                Map<String,String> loginParams = new HashMap<>();
                loginParams.put("ver","1");
                loginParams.put("method","login");
                // The encrypted account is sent both as "account" and as "userId".
                String acc = mDes.encrypt(mSP.getAccount());
                loginParams.put("account",acc);
                // The stored password is MD5-hashed first, then DES-encrypted with the same Des
                // instance as the account.
                loginParams.put("password",mDes.encrypt(MD5Utils.encryption(mSP.getUserPswd())));
                loginParams.put( "userId", acc );//用户名
                loginParams.put("timestamp",DateToStringUtils.timeStamp2Date(System.currentTimeMillis(),null));
                String accessToken = SharedPre.getInstance(MainApplication.getInstance()).getToken();
                loginParams.put("accessToken",accessToken);
                // The signature is computed over all login parameters added so far, so "sign" has
                // to be put in last.
                String sign = HttpCrypto.getInstance(MainApplication.getInstance()).signTopRequest2(loginParams);
                loginParams.put("sign",sign);
                Map<String,String> mapUrl = new HashMap<>();
                String api  = ConnectServiceImpl.getApi(loginParams);
                mapUrl.put("url", Constant.API_HOST+"/api"+api);
                ConnectServiceImpl.DynamicUrl(mapUrl, new Observer<ResponseBody>() {
                    @Override
                    public void onError(final Throwable e) {
                        // Login network failures are reported through the outer observer's
                        // onError.
                        TObserver.this.onError(e);
                    }
                    @Override
                    public void onNext(ResponseBody loginValue) {
                        try {
                            String loginJson = loginValue.string();
                            JSONObject jsonObject2 = new JSONObject(loginJson);
                            JSONObject data = (JSONObject) jsonObject2.get("data");
                            String token = data.getString("accessToken");
                            int code = jsonObject2.getInt("code");
                            JSONObject userJson = data.getJSONObject("userInfo");
                            Gson gson = new Gson();
                            UserInfo user = gson.fromJson(userJson.toString(),UserInfo.class);//解析user实体类并获取登陆行为
                            LogUtil.e(">>>>>>>>>[二次登录]:", "code=" + code);
                            // Only a code of 0 together with a parsed user counts as a successful
                            // re-login; the token and user fields are saved before the retry.
                            if(user != null && code == 0){
                                GlobalData.setUser(user);
                                mSP.saveToken(token);
                                mSP.saveAccount(user.loginUser);
                                mSP.saveUserName(user.name);
                                mSP.saveUserID(user.id);
                                mSP.saveUserCompany(user.companyName);
                                mSP.saveUserType( user.userType);
                                mSP.saveUserParentFlag( user.parentFlag);
                                mMaps.put("accessToken",token);
                                // The old signature is removed first so that it is not among the
                                // entries passed to generateSign.
                                mMaps.remove("sign");
                                mMaps.put("sign",Functions.generateSign(MainApplication.getInstance(),mMaps));
                                reload(mMaps);
                            }else{
                                // Inside this anonymous observer, onError is its own method, which
                                // forwards to TObserver.this.onError.
                                onError(new Throwable("login faile !"));
                            }
                        } catch (IOException e) {
                            onError(e);
                        } catch ( JSONException e) {
                            onError(new Throwable("login faile !", e));
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }
                });
            }else{
                tNext(json);
            }
        }catch (Exception e){
            // Any exception from reading, parsing or starting the login, including one thrown by
            // tNext, is passed to onError.
            onError(e);
        }


    }

    @Override
    public final void onCompleted() {

    }
    @Override
    public void onError(Throwable e) {

    }

}
