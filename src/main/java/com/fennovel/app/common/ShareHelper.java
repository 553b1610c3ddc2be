package com.fennovel.app.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fennovel.app.R;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * The panel that shares a device's position as a link. Step one: the user picks how long the link
 * stays valid (ShareValidityActivity, a result with request code 2 and extra "dialogPosition" to the
 * fragment or activity that opened the panel, which hands it back through setSelectTime) and asks
 * for the link (ShareConfirmListener.onConfirmShare). When the link is there (controlShareStyle),
 * step two offers the ShareSDK platforms and the system share (onSystemShare).
 */
public class ShareHelper {

    public interface ShareConfirmListener {
        /** The user asked for the link with the chosen validity. */
        void onConfirmShare();

        /** The user chose the system share sheet. */
        void onSystemShare();
    }

    /** ShareSDK's callbacks for a share started from this panel. */
    public interface SharePlatformActionListener extends PlatformActionListener {
    }

    /** Request code of the validity chooser. */
    public static final int REQUEST_VALIDITY = 2;
    /**
     * This extra carries the current row to the chooser, and the chosen row back in its result.
     */
    public static final String EXTRA_POSITION = "dialogPosition";
    /** Labels of the validity rows 0..5 (1, 3, 6, 12, 24 hours, 30 days). */
    public static final String[] VALIDITY_KEYS = {"share_valid_1h", "share_valid_3h", "share_valid_6h",
            "share_valid_12h", "share_valid_24h", "share_valid_30d"};

    private final Activity mActivity;
    private ShareConfirmListener mConfirmListener;
    private SharePlatformActionListener mPlatformListener;
    private PopupWindow mWindow;
    private View mAnchor;
    private Fragment mFragment;
    private LinearLayout mValidityStep;
    private LinearLayout mPlatformStep;
    private TextView mValidityText;
    private int mSelect;
    private String mShareUrl;

    public ShareHelper(Activity activity) {
        mActivity = activity;
    }

    /** Starts the share SDK. */
    public void init() {
        ShareSDK.initSDK(mActivity);
    }

    /** Closes the panel; the SDK is left to the process. */
    public void stopSDK() {
        // Only the panel is closed; ShareSDK is not stopped.
        dismiss();
    }

    public void setShareConfirmListener(ShareConfirmListener listener) {
        mConfirmListener = listener;
    }

    public void setSharePlatformActionListener(SharePlatformActionListener listener) {
        mPlatformListener = listener;
    }

    /**
     * Shows the panel at the bottom of the screen, on its first step with the validity reset to
     * the first row. fragment (may be null: then the activity) gets the chooser's result.
     */
    public void showShareWindow(Fragment fragment, View anchor) {
        mFragment = fragment;
        mAnchor = anchor;
        // The old link is cleared, so until a new one arrives a platform tap only closes the
        // panel.
        mShareUrl = null;
        mSelect = 0;
        // The window is built once and reused; each call goes back to step one.
        ensureWindow();
        mValidityStep.setVisibility(View.VISIBLE);
        mPlatformStep.setVisibility(View.GONE);
        updateValidityText();
        // When the panel is already up, only the visible step changes.
        show();
    }

    /** The validity row chosen, 0..5. */
    public void setSelectTime(int position) {
        // A row outside 0..5, for example from a cancelled chooser, keeps the previous choice.
        if (position < 0 || position >= VALIDITY_KEYS.length) {
            return;
        }
        mSelect = position;
        updateValidityText();
    }

    /** The link is ready: the panel moves on to the platforms. */
    public void controlShareStyle(String url) {
        mShareUrl = url;
        // The window is built here too, so step two also works without showShareWindow; the anchor
        // is then null and the decor view is used.
        ensureWindow();
        mValidityStep.setVisibility(View.GONE);
        mPlatformStep.setVisibility(View.VISIBLE);
        show();
    }

    public boolean isShow() {
        return mWindow != null && mWindow.isShowing();
    }

    public void dismiss() {
        if (mWindow != null && mWindow.isShowing()) {
            mWindow.dismiss();
        }
    }

    private void show() {
        // Nothing is shown over an activity that is finishing. An already showing panel has had
        // its steps switched in place.
        if (mWindow.isShowing() || mActivity.isFinishing()) {
            return;
        }
        View parent = mAnchor != null ? mAnchor : mActivity.getWindow().getDecorView();
        mWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    private void updateValidityText() {
        if (mValidityText != null) {
            // mSelect always stays within VALIDITY_KEYS, because it is only set to 0 or by the
            // range check in setSelectTime.
            mValidityText.setText(text("share_valid_time") + ": " + text(VALIDITY_KEYS[mSelect]));
        }
    }

    /** Opens the validity chooser for a result to the fragment, else to the activity. */
    private void openValidityChooser() {
        Intent intent = new Intent(mActivity, ShareValidityActivity.class);
        intent.putExtra(EXTRA_POSITION, mSelect);
        // A fragment that is not added cannot start an activity, so the result then goes to the
        // activity's onActivityResult instead.
        if (mFragment != null && mFragment.isAdded()) {
            mFragment.startActivityForResult(intent, REQUEST_VALIDITY);
        } else {
            mActivity.startActivityForResult(intent, REQUEST_VALIDITY);
        }
    }

    private void shareTo(String platformName) {
        // The panel closes even when there is no link yet.
        dismiss();
        if (mShareUrl == null) {
            return;
        }
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(text("my_position"));
        // Weibo gets the bare link; the other platforms get the prompt text followed by the link.
        sp.setText(SinaWeibo.NAME.equals(platformName) ? mShareUrl : text("point_me_my_position") + mShareUrl);
        sp.setUrl(mShareUrl);
        sp.setTitleUrl(mShareUrl);
        sp.setShareType(Platform.SHARE_WEBPAGE);
        Platform platform = ShareSDK.getPlatform(platformName);
        platform.setPlatformActionListener(mPlatformListener);
        platform.share(sp);
    }

    private void ensureWindow() {
        if (mWindow != null) {
            return;
        }
        LinearLayout root = new LinearLayout(mActivity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        int pad = Functions.dip2px(mActivity, 12);
        root.setPadding(pad, pad, pad, pad);

        TextView title = label(text("my_share"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        root.addView(title);

        mValidityStep = new LinearLayout(mActivity);
        mValidityStep.setOrientation(LinearLayout.VERTICAL);
        mValidityText = label("");
        mValidityText.setId(R.id.share_validity);
        mValidityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openValidityChooser();
            }
        });
        mValidityStep.addView(mValidityText);
        TextView confirm = label(text("share_generate_link"));
        confirm.setId(R.id.share_confirm);
        confirm.setTextColor(Color.parseColor("#1E88E5"));
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mConfirmListener != null) {
                    mConfirmListener.onConfirmShare();
                }
            }
        });
        mValidityStep.addView(confirm);
        root.addView(mValidityStep);

        mPlatformStep = new LinearLayout(mActivity);
        mPlatformStep.setOrientation(LinearLayout.HORIZONTAL);
        addPlatform(R.id.share_wechat, text("wechat"), Wechat.NAME);
        addPlatform(R.id.share_moments, text("friend"), WechatMoments.NAME);
        addPlatform(R.id.share_qq, "QQ", QQ.NAME);
        addPlatform(R.id.share_weibo, text("weibo"), SinaWeibo.NAME);
        TextView system = platformButton(R.id.share_system, text("share_system"));
        system.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mConfirmListener != null) {
                    mConfirmListener.onSystemShare();
                }
            }
        });
        root.addView(mPlatformStep);

        TextView cancel = label(text("common_cancel_text"));
        cancel.setId(R.id.share_cancel);
        cancel.setGravity(Gravity.CENTER);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(cancel);

        // Focusable, with a background drawable and outside touches allowed, so touches outside
        // the panel and Back close it.
        mWindow = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        mWindow.setOutsideTouchable(true);
    }

    private void addPlatform(int id, String label, final String platformName) {
        TextView button = platformButton(id, label);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTo(platformName);
            }
        });
    }

    private TextView platformButton(int id, String label) {
        TextView button = label(label);
        button.setId(id);
        button.setGravity(Gravity.CENTER);
        // Width 0 with weight 1 makes the five buttons share the row equally.
        mPlatformStep.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    private TextView label(String s) {
        TextView tv = new TextView(mActivity);
        tv.setText(s);
        tv.setTextColor(Color.DKGRAY);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        int pad = Functions.dip2px(mActivity, 10);
        tv.setPadding(pad, pad, pad, pad);
        return tv;
    }

    private static String text(String key) {
        // Labels are read when the window is built. The window is built only once, so its labels
        // keep that language, apart from the validity text, which is set again on each change.
        return LanguageUtil.getInstance().getString(key);
    }
}
