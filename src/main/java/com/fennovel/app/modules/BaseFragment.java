package com.fennovel.app.modules;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.fennovel.app.MainActivity;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.service.ServiceProcessProxy;
import com.fennovel.app.views.NavigationBar;
import com.fennovel.app.views.WaitProgressDialog;
import com.lidroid.xutils.ViewUtils;

/**
 * Base of the fragments hosted by MainActivity. The view a subclass returns from onCreateView
 * gets its xUtils fields and click methods injected in onViewCreated;
 * initNavigationBar() runs in onActivityCreated. getNavigation() is the NavigationBar in the
 * fragment's layout, or one put at the top of the fragment's view the first time it is asked for.
 */
public abstract class BaseFragment extends Fragment {

    /** Set at construction: subclasses use it in field initializers. */
    protected LanguageUtil mLanguageUtil = LanguageUtil.getInstance();
    protected ServiceProcessProxy mSProxy;
    protected Context mCtx;
    protected MainActivity mRootActivity;
    protected NavigationBar mNavigation;
    private WaitProgressDialog mProgressDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept so that showToast and getNavigation still have a Context when getActivity() returns
        // null.
        mCtx = context;
        // Set only when the host is MainActivity; otherwise it stays null and getMainActivity
        // tries again.
        if (context instanceof MainActivity) {
            mRootActivity = (MainActivity) context;
        }
        mSProxy = ServiceProcessProxy.getInstance();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.inject(this, view);
        if (NavigationBar.find(view) != null) {
            // Without this call the bar would be looked up only when first asked for, which can be
            // after initNavigationBar.
            getNavigation(); // a bar of the layout is the fragment's bar from the start
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onViewCreated, so the view and the injected fields exist.
        initNavigationBar();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared with the view, so a recreated view gets its own bar instead of one from the old
        // layout.
        mNavigation = null;
    }

    /** Sets up the title bar; called from onActivityCreated, after the view exists. */
    public abstract void initNavigationBar();

    public NavigationBar getNavigation() {
        if (mNavigation != null) {
            return mNavigation;
        }
        View root = getView();
        // The layout's own bar comes first; only when there is none is a new bar made and put on
        // top.
        NavigationBar bar = NavigationBar.find(root);
        if (bar == null) {
            // Falls back to the attach-time Context when the fragment has no activity.
            Context context = getActivity() != null ? getActivity() : mCtx;
            bar = new NavigationBar(context);
            if (root == null) {
                // No view yet: a bar that is not shown, not kept.
                return bar;
            }
            NavigationBar.attachToTop(root, bar);
        }
        // A tab of the main screen has nothing to go back to.
        bar.setHiddenSysLeftButton();
        mNavigation = bar;
        return bar;
    }

    public MainActivity getMainActivity() {
        // Fills the field lazily when onAttach got a context other than MainActivity.
        if (mRootActivity == null && getActivity() instanceof MainActivity) {
            mRootActivity = (MainActivity) getActivity();
        }
        return mRootActivity;
    }

    /** Searches the fragment's view; null before the view exists. */
    public View findViewById(int id) {
        View view = getView();
        return view == null ? null : view.findViewById(id);
    }

    /** Key events MainActivity passes to the fragment on top of its back stack; true = handled. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The default is false, so MainActivity handles the key itself.
        return false;
    }

    public void showProgressDialog(String msg, boolean cancelable) {
        closeProgressDialog();
        mProgressDialog = new WaitProgressDialog();
        mProgressDialog.show(getActivity(), msg, cancelable);
    }

    public void showProgressDialog(String msg) {
        showProgressDialog(msg, true);
    }

    public void showProgressDialog(int resId) {
        showProgressDialog(getString(resId), true);
    }

    public void showProgressDialog(int resId, boolean cancelable) {
        showProgressDialog(getString(resId), cancelable);
    }

    public void closeProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    public void showToast(String msg) {
        Context context = getActivity() != null ? getActivity() : mCtx;
        // With no context at all, the toast is skipped silently.
        if (context != null) {
            ToastUtil.showToast(context, msg);
        }
    }

    public void log(String msg) {
        LogUtil.i(getClass().getSimpleName(), msg);
    }

    public void startActivity(Class<?> clazz) {
        startActivity(clazz, null, -1);
    }

    public void startActivity(Class<?> clazz, Bundle extra) {
        startActivity(clazz, extra, -1);
    }

    /** Starts for a result through the fragment, so the result comes to its onActivityResult. */
    public void startActivity(Class<?> clazz, int requestCode) {
        startActivity(clazz, null, requestCode);
    }

    public void startActivity(Class<?> clazz, Bundle extra, int requestCode) {
        Intent intent = new Intent(getActivity(), clazz);
        if (extra != null) {
            intent.putExtras(extra);
        }
        if (requestCode >= 0) {
            // Through the fragment the result reaches its own onActivityResult. The support
            // library accepts requestCode only in 0..65535 here.
            startActivityForResult(intent, requestCode);
        } else {
            startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        // Dismisses a dialog still showing when the fragment goes away.
        closeProgressDialog();
        super.onDestroy();
    }
}
