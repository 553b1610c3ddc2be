/*
 * Opens the address given in the launching intent's "mUrl" extra in a JavaScript-enabled WebView.
 * The navigation title starts blank and then follows each title the page reports. The back key
 * steps through the page history before it leaves the screen.
 */
package com.fennovel.app.modules.ad;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fennovel.app.R;
import com.fennovel.app.modules.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * Shows the advertisement page of extra "mUrl", titled with the page's title; links open inside.
 */
@ContentView(R.layout.screens_web_activity)
public class AdWebViewActivity extends BaseActivity {
	@ViewInject(R.id.web_view)
	WebView mWebView;

	@Override
	public void initNavigationBar() {
		getNavigation().setShowBackButton(false);
		getNavigation().setNavTitle("");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links loading in this WebView rather than handing
		// them to another app.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				getNavigation().setNavTitle(title);
			}
		});
		mWebView.loadUrl(getIntent().getStringExtra("mUrl"));
	}

	@Override
	public void onBackPressed() {
		// Back goes to the previous page while one exists, so the activity closes only from the
		// first page.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
