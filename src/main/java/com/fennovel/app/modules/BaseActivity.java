package com.fennovel.app.modules;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fennovel.app.MainApplication;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.service.ServiceProcessProxy;
import com.fennovel.app.views.NavigationBar;
import com.fennovel.app.views.WaitProgressDialog;
import com.lidroid.xutils.ViewUtils;

/**
 * Base of the app's screens. onCreate sets the @ContentView layout and injects the xUtils fields
 * and click methods, then calls initNavigationBar(). Every content view gets a NavigationBar on
 * top (unless its layout holds one), returned by getNavigation().
 */
public abstract class BaseActivity extends FragmentActivity {

    /** Set at construction: subclasses use it in field initializers. */
    protected LanguageUtil mLanguageUtil = LanguageUtil.getInstance();
    protected ServiceProcessProxy mSProxy;
    protected ImageHelper mImageHelper;
    protected Activity activity;
    protected NavigationBar mNavigation;
    protected WaitProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for inner classes that need the activity as a Context.
        activity = this;
        // Registers with the app's activity list; onDestroy removes it again. Both steps are
        // skipped when there is no application instance.
        if (MainApplication.getInstance() != null) {
            MainApplication.getInstance().addActivity(this);
        }
        mSProxy = ServiceProcessProxy.getInstance();
        mImageHelper = new ImageHelper(this);
        // Sets the @ContentView layout (through setContentView below) and binds the fields.
        ViewUtils.inject(this);
        if (mNavigation == null) {
            // No content view: a bar that is not shown, so callers still have one.
            mNavigation = new NavigationBar(this);
        }
        // Runs after inject, so the content view, the bar and the injected fields already exist.
        initNavigationBar();
    }

    /** Sets up the title bar; called once from onCreate, after the content view exists. */
    public abstract void initNavigationBar();

    /**
     * Only this overload adds the bar. A view set through setContentView(View) leaves onCreate's
     * unshown bar in mNavigation.
     */
    @Override
    public void setContentView(int layoutResID) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Inflated against root without attaching, so the layout's root attributes are read; the
        // params are replaced below when wrapped.
        View content = getLayoutInflater().inflate(layoutResID, root, false);
        NavigationBar bar = NavigationBar.find(content);
        // A layout holding its own bar is used as it is, so the screen never shows two bars.
        if (bar != null) {
            mNavigation = bar;
            super.setContentView(content);
            return;
        }
        mNavigation = new NavigationBar(this);
        root.addView(mNavigation, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Height 0 with weight 1 gives the content all the height below the bar.
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        super.setContentView(root);
    }

    public NavigationBar getNavigation() {
        return mNavigation;
    }

    public ImageHelper getImageLoaderHelper() {
        return mImageHelper;
    }

    public void showProgressDialog(String msg, boolean cancelable) {
        // Any earlier dialog is closed first, so at most one is kept and none is left showing
        // without a reference.
        closeProgressDialog();
        mProgressDialog = new WaitProgressDialog();
        mProgressDialog.show(this, msg, cancelable);
    }

    public void showProgressDialog(String msg) {
        showProgressDialog(msg, true);
    }

    public void showProgressDialog(int resId) {
        showProgressDialog(getString(resId), true);
    }

    public void closeProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    public void showToast(String msg) {
        ToastUtil.showToast(this, msg);
    }

    public void showToast(String msg, int duration) {
        ToastUtil.showToast(this, msg, duration);
    }

    public void log(String msg) {
        LogUtil.i(getClass().getSimpleName(), msg);
    }

    public void startActivity(Class<?> clazz) {
        // -1 means a plain start with no result.
        startActivity(clazz, null, -1);
    }

    public void startActivity(Class<?> clazz, Bundle extra) {
        startActivity(clazz, extra, -1);
    }

    /** A requestCode of 0 or more starts for a result, which comes back to onActivityResult. */
    public void startActivity(Class<?> clazz, Bundle extra, int requestCode) {
        Intent intent = new Intent(this, clazz);
        if (extra != null) {
            intent.putExtras(extra);
        }
        if (requestCode >= 0) {
            startActivityForResult(intent, requestCode);
        } else {
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses a dialog still showing so it does not outlive its window.
        closeProgressDialog();
        if (MainApplication.getInstance() != null) {
            MainApplication.getInstance().removeActivity(this);
        }
        super.onDestroy();
    }
}
