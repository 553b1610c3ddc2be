/*
 * Shows a non-cancelable dialog with the notes, version and date of an app update, then switches
 * to a progress view when the user accepts. newInstance puts the UpdateInfo into the fragment
 * arguments; onActivityCreated reads it back and fills the views that onViewCreated found. The
 * update button hides the notes, shows the progress bar and calls the listener, and the host then
 * drives progress through startUpdate and updateProgress. The cancel button always dismisses, but
 * it reports a cancel only before an update has started.
 */
package com.fennovel.app.views;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.entitys.UpdateInfo;

public class DownloadDialog extends DialogFragment implements View.OnClickListener {

    private TextView mTvContent;
    private TextView mTvVersion;
    private TextView mTvTime;
    private ProgressBar mLoadProgress;
    private TextView mTvPercent;
    private Button mBtUpdate;
    private Button mBtCancel;
    private View mViewBg;

    private OnUpdateEventListener mOnUpdateEventListener;

    public void setOnUpdateEventListener(OnUpdateEventListener onUpdateEventListener) {
        this.mOnUpdateEventListener = onUpdateEventListener;
    }

    public interface OnUpdateEventListener {
        void onUpdateSure();

        void onUpdateCancel();
    }

    public static final String TAG = "DownloadDialog";

    public static DownloadDialog newInstance(UpdateInfo updateInfo) {
        DownloadDialog dialog = new DownloadDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("updateInfo", updateInfo);
        // Passing data through arguments lets the fragment get the UpdateInfo back when it is
        // recreated by the system.
        dialog.setArguments(bundle);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.version_download_dialog_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTvContent = view.findViewById(R.id.tv_content);
        mTvVersion = view.findViewById(R.id.tv_version);
        mTvTime = view.findViewById(R.id.tv_time);
        mLoadProgress = view.findViewById(R.id.download_progress);
        mTvPercent = view.findViewById(R.id.load_percent);
        mBtUpdate = view.findViewById(R.id.bt_update);
        mBtCancel = view.findViewById(R.id.bt_cancel);
        mViewBg = view.findViewById(R.id.view_bg);

        mBtUpdate.setOnClickListener(this);
        mBtCancel.setOnClickListener(this);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Back press and outside taps cannot close the dialog; only the two buttons can.
        getDialog().setCancelable(false);
        Bundle bundle = getArguments();
        if (null != bundle) {
            UpdateInfo updateInfo = bundle.getParcelable("updateInfo");
            if (null != updateInfo) {
                setDialogStyle(updateInfo);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set in onCreate, before the dialog window is built.
        setStyle(STYLE_NORMAL, R.style.version_update_dialog_Style);
    }

    private void setDialogStyle(UpdateInfo updateInfo) {
        // The update notes are rendered as HTML rather than shown as plain text.
        mTvContent.setText(Html.fromHtml(updateInfo.getNewContent()));
        mTvTime.setText(String.format(getString(R.string.create_date), updateInfo.getCreationDate()));
        mTvVersion.setText(String.format(getString(R.string.version_code), updateInfo.getVersionNo()));
        // When upgradeIdentity is 1, the cancel button and its background are removed, and since
        // the dialog is not cancelable the update button is the only way to proceed.
        if (updateInfo.getUpgradeIdentity() == 1) {
            mBtCancel.setVisibility(View.GONE);
            mViewBg.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_cancel:
                dismiss();
                // Before an update the cancel button reads ignore_update and reports a cancel;
                // after the update button relabels it to update_hidden, pressing it only hides the
                // dialog.
                if (TextUtils.equals(getString(R.string.ignore_update), mBtCancel.getText().toString())) {
                    if (null != mOnUpdateEventListener)
                        mOnUpdateEventListener.onUpdateCancel();
                }
                break;
            case R.id.bt_update:
                mTvContent.setVisibility(View.GONE);
                mLoadProgress.setVisibility(View.VISIBLE);
                mTvPercent.setVisibility(View.VISIBLE);
                mTvVersion.setVisibility(View.GONE);
                mTvTime.setVisibility(View.GONE);
                mBtCancel.setText(getString(R.string.update_hidden));
                if (null != mOnUpdateEventListener)
                    mOnUpdateEventListener.onUpdateSure();
                // Disabled after the listener call so a second tap cannot start another download.
                mBtUpdate.setEnabled(false);
                break;
        }
    }

    @SuppressLint("SetTextI18n")
    public void updateProgress(int max, int progress, int percent) {
        // Must be called after onViewCreated, since the views are null before that; the percent
        // text is supplied by the caller, not computed from max and progress.
        mLoadProgress.setMax(max);
        mLoadProgress.setProgress(progress);
        mTvPercent.setText(percent + "%");
    }

    public void startUpdate(int max) {
        mLoadProgress.setMax(max);
        mLoadProgress.setProgress(0);
    }
}
