/*
 * Shows the installed version name and links to the new-function and privacy-policy screens, and
 * runs the app-update flow. A tap on the update row checks the network, shows a progress dialog
 * and starts an UpdateManager with this activity as its callback. A response opens a
 * DownloadDialog only while the screen is visible. Confirming in that dialog starts the download,
 * progress callbacks feed the dialog, and the finished file is handed to the package installer.
 * onResume and onPause keep the visibility flag current, and onPause also cancels a waiting update
 * and drops the dialog.
 */
package com.fennovel.app.modules.setting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import com.fennovel.app.BuildConfig;
import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.UpdateManager;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.entitys.UpdateInfo;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.NewFunctionActivity;
import com.fennovel.app.modules.device.PrivacyPolicyActivity;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.views.DownloadDialog;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;

/**
 * initView in onCreate reads the injected fields below, so the view binding must be done before it
 * runs.
 */
@ContentView(R.layout.setting_about_activity)
public class AboutActivity extends BaseActivity implements UpdateManager.UpdateCallBack,
        DownloadDialog.OnUpdateEventListener {

    @ViewInject(R.id.tv_now_version)
    TextView curruntVersion;
    @ViewInject(R.id.setting_about_tv)TextView tvCheckVersion;
    @ViewInject(R.id.setting_about_tv1)TextView tvNewVersion;
    @ViewInject(R.id.setting_function_tv)TextView tvFunction;
    @ViewInject(R.id.privacy_policy_tv)TextView tvPrivacy;
    @ViewInject(R.id.privacy_policy_layout) View privacyPolicy;


    //是否可见，防止更新dialog在不可见的情况下弹出
    private boolean isVisible;
    /**
     * Set by showUpDateDialog; it stays null until the first response, and the progress callbacks
     * skip it while null.
     */
    private DownloadDialog mDownloadDialog;
    /**
     * Replaced by every versionUpdate call and null before the first check; click, pause and
     * confirm handling all test its state.
     */
    private UpdateManager mUpdateManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the localized row labels before the version text and privacy row are set up.
        initView();
        // 此处需要判断谷歌地图，才能显示隐私政策
        if (Constant.MAP_TYPE.equalsIgnoreCase("google")) {
            privacyPolicy.setVisibility(View.VISIBLE);
        }

        PackageInfo packageInfo;
        // On NameNotFoundException the version label keeps its layout text; a versionName of "2.1"
        // would show the current_version string followed by "2.1".
        try {
            String packName = getPackageName();
            packageInfo = getPackageManager().getPackageInfo(packName, 0);
            packName = packageInfo.packageName;
            String showName = getPackageManager().getPackageInfo(packName,
                    0).versionName;
            curruntVersion.setText(mLanguageUtil.getString("current_version") + showName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


    }

    /**
     * Function:多语言适配
     */
    private void initView() {
        tvCheckVersion.setText(mLanguageUtil.getString("common_update_text"));
        tvNewVersion.setText(mLanguageUtil.getString("common_vesion_text"));
        tvFunction.setText(mLanguageUtil.getString("common_function_text"));
        tvPrivacy.setText(mLanguageUtil.getString("privacy_policy_text"));
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton(false);
        getNavigation().setNavTitle(mLanguageUtil.getString("common_about_text"));
    }

    @OnClick({R.id.setting_function_layout, R.id.setting_about_layout, R.id.privacy_policy_layout})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_about_layout:
                // A network state of 0 ends the tap with the no-network toast before any dialog is
                // shown.
                if (Functions.getNetworkState(this) == 0) {
                    showToast(mLanguageUtil.getString("protocol_network_none"));
                    return;
                }
                // Ignores repeated taps while the existing manager reports it has executed, so two
                // checks never run from one screen.
                if (mUpdateManager != null && mUpdateManager.isExecuted()) {
                    return;
                }
                // This progress dialog is closed later by onUpdateResponse or onUpdateError.
                showProgressDialog(mLanguageUtil.getString("version_update"));
                versionUpdate(UpdateManager.FLAG_SHOW_UPDATE_INFO);
                break;
            case R.id.setting_function_layout:
                startActivity(NewFunctionActivity.class);
                break;
            case R.id.privacy_policy_layout:
                startActivity(PrivacyPolicyActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * Sends the application id and the local version as strings, for example {id, "123"}, with
     * this activity registered to receive every update callback.
     */
    private void versionUpdate(@NonNull String tag) {
        String appName = null;
        int localVersion = 0;
        try { // 将版本号和名字存下来
            appName = BuildConfig.APPLICATION_ID;
            localVersion = 123;
            LogUtil.i("appName " + appName + "mLocalVersion " + localVersion);
            LogUtil.i("appName " + localVersion + "mLocalVersion " + BuildConfig.APPLICATION_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A new manager is built for each check; the field then points only at the latest one.
        mUpdateManager = new UpdateManager(tag);
        mUpdateManager.setUpdateCallBack(this);
        mUpdateManager.execute(new String[]{appName, localVersion + ""});
    }

    @Override
    protected void onResume() {
        super.onResume();
        isVisible = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isVisible = false;
        // Cancels the download only when the manager reports isAwait; the dialog is removed in
        // every case, so nothing is left on screen after leaving the page.
        if (mUpdateManager != null && mUpdateManager.isAwait())
            mUpdateManager.cancelDownload();
        // 页面退出时dialog的隐藏
        removeDownloadDialog();
    }

    @Override
    public void onUpdateResponse(UpdateInfo response) {
        closeProgressDialog();
        //加强针对那些在执行异步任务时，没有取消请求问题的处理
        if (isVisible) {
            // A response that arrives while paused is cancelled instead of opening a dialog on a
            // hidden screen.
            showUpDateDialog(response);
        } else {
            mUpdateManager.cancelDownload();
        }
    }

    private void showUpDateDialog(UpdateInfo updateInfo) {
        // Removing any dialog with the same tag first keeps a single DownloadDialog attached;
        // commitNowAllowingStateLoss applies at once, even after the state is saved.
        FragmentManager fragmentManager = removeDownloadDialog();

        mDownloadDialog = DownloadDialog.newInstance(updateInfo);
        mDownloadDialog.setOnUpdateEventListener(this);
        fragmentManager.beginTransaction()
                .add(mDownloadDialog, DownloadDialog.TAG)
                .commitNowAllowingStateLoss();
    }

    @NonNull
    private FragmentManager removeDownloadDialog() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment dialog = fragmentManager.findFragmentByTag(DownloadDialog.TAG);
        if (dialog != null)
            fragmentManager.beginTransaction().remove(dialog).commitNowAllowingStateLoss();
        return fragmentManager;
    }

    @Override
    public void onUpdateError(String error) {
        // Both dialogs are closed before the error text is shown as a toast.
        closeDialog();
        closeProgressDialog();
        showToast(error);
    }

    /**
     * Does the same tag lookup and removal as removeDownloadDialog, without returning the manager.
     */
    private void closeDialog() {
        Fragment dialog = getSupportFragmentManager().findFragmentByTag(DownloadDialog.TAG);
        if (dialog != null)
            getSupportFragmentManager().beginTransaction()
                    .remove(dialog).commitNowAllowingStateLoss();
    }

    @Override
    public void onUpdateFileSuccess(File response) {
        closeDialog();
        closeProgressDialog();
        // The application context is passed, which is why installApk adds FLAG_ACTIVITY_NEW_TASK.
        installApk(MainApplication.getInstance(), response);
    }

    @Override
    public void onUpdateProgress(long total, long current) {
        // Multiplying in long before dividing keeps precision: current 512 of total 2048 gives
        // 51200 / 2048 = 25 percent.
        int progress = (int) ((current * 100) / total);
        if (mDownloadDialog != null)
            mDownloadDialog.updateProgress((int) total, (int) current, progress);
    }

    @Override
    public void onUpdateStart(long totalLength) {
        if (mDownloadDialog != null)
            mDownloadDialog.startUpdate((int) totalLength);
    }

    @Override
    public void onUpdateSure() {
        // Starts the download only when the current manager reports isAwait; otherwise, including
        // when there is no manager yet, a fresh check is run.
        if (mUpdateManager == null) {
            versionUpdate(UpdateManager.FLAG_SHOW_UPDATE_INFO);
        } else {
            if (mUpdateManager.isAwait())
                mUpdateManager.startDownLoad();
            else versionUpdate(UpdateManager.FLAG_SHOW_UPDATE_INFO);
        }
    }

    @Override
    public void onUpdateCancel() {
        mUpdateManager.cancelDownload();
    }

    private void installApk(Context mContext, File apkFile) {
        if (mContext == null || apkFile == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // 由于没有在Activity环境下启动Activity,设置下面的标签
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From Android N on, a FileProvider content URI with read permission is passed; older
        // versions get a plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uri = FileProvider.getUriForFile(MainApplication.getInstance(),
                    "com.fennovel.tuqiangfengkong.FileProvider", apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }
        mContext.startActivity(intent);
    }
}
