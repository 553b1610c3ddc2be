/*
 * Shows the customer tree for the logged-in organisation in a WebView and lets the page pick an
 * organisation to switch to. setWebSettings configures the WebView, exposes this activity to page
 * scripts as "JimiApp" and loads a signed URL from getUrl. When the page calls swithUser,
 * GlobalData.isNormalUser and, if the organisation changed, the stored user are updated; a result
 * and a refresh event are sent, and the activity always finishes. The activity is registered with
 * EventBus from onCreate until onDestroy, and the back key steps through the page history before
 * leaving.
 */
package com.fennovel.app.modules.device;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fennovel.app.GlobalData;
import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.UserInfo;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.utils.Constant;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class SwitchUserActivity extends BaseActivity {
    private WebView mWeb;
    private View mNullView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before findViewById, and both views must be looked up before
        // setWebSettings uses mWeb and its client uses mNullView.
        setContentView(R.layout.switch_user_activity);
        super.onCreate(savedInstanceState);
        mWeb = (WebView) findViewById(R.id.device_switch_webView);
        mNullView = findViewById(R.id.device_null_view);
        //注册
        EventBus.getDefault().register(this);
        setWebSettings();
    }

    @Override
    public void initNavigationBar() {
        // Navigation can be absent, so it is only set up when present.
        if (getNavigation() != null) {
            getNavigation().setShowBackButton(false);
            this.getNavigation().setNavTitle(mLanguageUtil.getString("main_home_tree_department"));
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setWebSettings() {
        WebSettings webSettings = mWeb.getSettings();
        // JavaScript must stay on for the page to reach the JimiApp bridge; LOAD_NO_CACHE makes
        // every load fetch the tree afresh.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        this.mWeb.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // A dialog shown for a finishing activity would have no window to attach to.
                if (!isFinishing()) {
                    showProgressDialog(mLanguageUtil.getString("common_loading"));
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                closeProgressDialog();
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The progress dialog is still closed by onPageFinished; here the user only gets a
                // toast and the empty view.
                super.onReceivedError(view, errorCode, description, failingUrl);
                showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
                mNullView.setVisibility(View.VISIBLE);
            }
        });
        // The interface is added before loadUrl so the first page already sees it; only methods
        // marked @JavascriptInterface, here swithUser, are callable from the page.
        mWeb.addJavascriptInterface(this, "JimiApp");
        mWeb.loadUrl(getUrl(SharedPre.mSharedPre.getUserOrgId()));
    }

    /**
     * The six parameters are written twice: once into params for generateSign and once into the
     * query string. Both must keep the same names and values, or the sign will not match the
     * query. For a host "h", the result is
     * "h/api/custTree?ver=1&method=queryCustomerTree&accessToken=<token>&loginOrgId=<org>&sysType=android&language=<lang>&sign=<sign>".
     */
    private String getUrl(String orgID) {
        Map<String, String> params = new HashMap<>();
        params.put("ver", "1");
        params.put("method", "queryCustomerTree");
        params.put("accessToken", (SharedPre.getInstance(MainApplication.getInstance()).getToken()));
        params.put("loginOrgId", orgID);
        params.put("sysType", "android");
        params.put("language", Functions.language(this));
        StringBuffer hostBuffer = new StringBuffer();
        hostBuffer.append(Constant.API_HOST);
        // A slash is added only when the host does not already end with one.
        hostBuffer.append(Constant.API_HOST.endsWith("/") ? "" : "/");
        // The new buffer starts with a copy of the host text, so the path goes right after the
        // slash.
        StringBuffer urlBuffer = new StringBuffer(hostBuffer);
        urlBuffer.append("api/custTree?");
        urlBuffer.append("ver=");
        urlBuffer.append("1");
        urlBuffer.append("&method=");
        urlBuffer.append("queryCustomerTree");
        urlBuffer.append("&accessToken=");
        urlBuffer.append((SharedPre.getInstance(MainApplication.getInstance()).getToken()));
        urlBuffer.append("&loginOrgId=");
        urlBuffer.append(orgID);
        urlBuffer.append("&sysType=");
        urlBuffer.append("android");
        urlBuffer.append("&language=");
        urlBuffer.append(Functions.language(this));
        urlBuffer.append("&sign=" + Functions.generateSign(this, params));
        return urlBuffer.toString();
    }

    @JavascriptInterface
    public void swithUser(String orgID, String orgName, String loginUser) {
        // isNormalUser is set on every call, even when nothing else changes: it is true only when
        // the chosen org equals the login org, ignoring case.
        if (SharedPre.mSharedPre.getUserOrgId().equalsIgnoreCase(orgID)) {
            GlobalData.isNormalUser = true;
        } else {
            GlobalData.isNormalUser = false;
        }
        // This compares against the user's current org, not the login org. With login org A while
        // viewing B, choosing A sets isNormalUser to true and, since A differs from B, switches
        // the user back to A.
        if (!orgID.equalsIgnoreCase(GlobalData.getUser().orgId)) {//如果选择的用户跟自己的用户不相同
            // The fields are changed on the UserInfo returned by getUser and then stored again
            // through setUser.
            UserInfo userInfoT = GlobalData.getUser();
            userInfoT.orgId = orgID;
            userInfoT.orgName = orgName;
            userInfoT.loginUser = loginUser;
            //存储用户
            GlobalData.setUser(userInfoT);
            Intent nameIntent = new Intent();
            nameIntent.putExtra("nickname", orgName);
            nameIntent.putExtra("userid", orgID);
            // HomeFragment.RESULTCODE carries the chosen name and id back to the caller under
            // "nickname" and "userid".
            setResult(HomeFragment.RESULTCODE, nameIntent);
            //通知刷新
            EventBusModel eventBusModel = new EventBusModel(EventBusModel.TYPE_REFRESH_DATE);
            eventBusModel.flag = ListFragment.FLAG_REFRESH_DATE;
            // Posting delivers the event to subscribers registered at that moment, this activity
            // included, whose onEvent ignores it.
            EventBus.getDefault().post(eventBusModel);
        }
        // When the org is unchanged, no result is set, so the caller receives the default
        // cancelled result.
        finish();
    }


    /**
     * Empty on purpose: it gives register a handler method to find, and events reaching this
     * activity do nothing.
     */
    public void onEvent(EventBusModel eventBusModel) {

    }

    @Override
    protected void onDestroy() {
        // Unregisters before the WebView is cleared and destroyed, so no event reaches this
        // activity while it is being torn down.
        EventBus.getDefault().unregister(this);
        // Closes any dialog left open by onPageStarted, so it does not outlive the activity.
        closeProgressDialog();
        Functions.closeIMM(this, mNullView);
        // The cache and history are cleared while mWeb is still alive; destroy must be its last
        // use.
        clearWebViewCache();
        mWeb.destroy();
        super.onDestroy();
    }

    public void clearWebViewCache() {
        //清理Webview缓存数据
        this.mWeb.clearCache(true);
        this.mWeb.clearHistory();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && this.mWeb.canGoBack()) { //如果有上个网页
            this.mWeb.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
