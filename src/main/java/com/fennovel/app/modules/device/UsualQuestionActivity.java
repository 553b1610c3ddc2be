/*
 * Shows the question page in a WebView, loaded from the API host with ver=2 and method
 * getQuestionPage. The navigation back button and the hardware back key both step back through the
 * page history before closing the activity. Cached copies are preferred while the activity is
 * open, and onDestroy clears that cache and the history before destroying the WebView.
 */
package com.fennovel.app.modules.device;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fennovel.app.R;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.utils.Constant;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_usual_question)
public class UsualQuestionActivity extends BaseActivity {
    private String TAG = "UsualQuestionActivity...";
    @ViewInject(R.id.device_usualqusetion_webView)
    private WebView mWeb;
    private WebSettings settings;
    @ViewInject(R.id.device_null_view)
    private View mNullView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must follow super.onCreate, because it dereferences the injected mWeb.
        setWebSettings();
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(mLanguageUtil.getString("mine_question_text"));
        getNavigation().setShowBackButton(false);
        // Each click goes back one page while there is history and closes the activity otherwise,
        // the same as onKeyDown.
        getNavigation().findViewById(R.id.views_nav_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWeb.canGoBack()) {
                    mWeb.goBack();
                } else {
                    finish();
                }
            }
        });
    }

    private String getUrl() {

        // The host gets a trailing slash only if it lacks one; for a host "h" the URL is
        // "h/api/question?ver=2&method=getQuestionPage", with no token or sign.
        StringBuffer urlBuffer = new StringBuffer(Constant.API_HOST + (Constant.API_HOST.endsWith("/") ? "" : "/"));
        urlBuffer.append("api/question?");
        urlBuffer.append("ver=");
        urlBuffer.append("2");
        urlBuffer.append("&method=");
        urlBuffer.append("getQuestionPage");
        log(urlBuffer.toString());
        return urlBuffer.toString();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setWebSettings() {
        mWeb.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        settings = mWeb.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(true);
        // SINGLE_COLUMN and overview mode fit the page to the screen width. DOM storage lets the
        // page's scripts keep data. LOAD_CACHE_ELSE_NETWORK reuses cached copies even when they
        // are stale.
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mWeb.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Only a load with no history yet, normally the first page, gets the dialog;
                // onPageFinished closes it in every case.
                if (!mWeb.canGoBack()) {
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
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The error is shown as a toast and the empty view; the dialog is still left to
                // onPageFinished.
                showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
                mNullView.setVisibility(View.VISIBLE);
            }
        });
        mWeb.loadUrl(getUrl());
    }

    @Override
    protected void onDestroy() {
        // clearCache acts on the WebView cache shared by the app, so the next visit fetches the
        // page from the network again.
        clearWebViewCache();
        mWeb.destroy();
        super.onDestroy();
    }

    public void clearWebViewCache() {
        //清理Webview缓存数据
        mWeb.clearCache(true);
        mWeb.clearHistory();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mWeb.canGoBack()) { //如果有上个网页
            mWeb.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
