package com.fennovel.app.views;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennovel.app.R;

/**
 * The title bar that BaseActivity puts above its content and BaseFragment above its view.
 * Left: the system back arrow ({@code R.id.views_nav_back_btn}, hidden by setHiddenSysLeftButton),
 * a "Back" label (setShowBackButton) and a menu image button; centre: the title; right: a text
 * button (setShowRightButton) and an image button (setShowRightImage). The back arrow and label
 * call the host activity's onBackPressed unless a caller sets its own listener.
 */
public class NavigationBar extends RelativeLayout {

    /** Height of the bar in dp. */
    public static final int HEIGHT_DP = 48;

    private TextView mBackBtn;
    private TextView mBackText;
    private ImageView mMenuBtn;
    private TextView mTitle;
    private TextView mRightBtn;
    private ImageView mRightIv;

    public NavigationBar(Context context) {
        this(context, null);
    }

    /** From a layout: the layout's own children are laid over the bar's. */
    public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(ContextCompat.getColor(context, R.color.common_color_3e99ff));
        int white = ContextCompat.getColor(context, R.color.common_white);
        int pad = dp(10);

        LinearLayout left = new LinearLayout(context);
        left.setOrientation(LinearLayout.HORIZONTAL);
        left.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams leftLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        leftLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        addView(left, leftLp);

        // The arrow and the label share this one listener, so both always act alike.
        OnClickListener back = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an Activity context gets onBackPressed. Any other Context, including a
                // wrapper around an Activity, makes the tap do nothing.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).onBackPressed();
                }
            }
        };
        mBackBtn = new TextView(context);
        mBackBtn.setId(R.id.views_nav_back_btn);
        mBackBtn.setText("\u2039");
        mBackBtn.setTextColor(white);
        mBackBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        mBackBtn.setGravity(Gravity.CENTER);
        // The extra 4dp of bottom padding, with CENTER gravity, lifts the arrow glyph by about
        // 2dp.
        mBackBtn.setPadding(pad, 0, pad / 2, dp(4));
        mBackBtn.setOnClickListener(back);
        left.addView(mBackBtn, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        mBackText = new TextView(context);
        mBackText.setText(R.string.views_nav_back);
        mBackText.setTextColor(white);
        mBackText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mBackText.setGravity(Gravity.CENTER);
        mBackText.setPadding(0, 0, pad, 0);
        mBackText.setOnClickListener(back);
        mBackText.setVisibility(GONE);
        left.addView(mBackText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Empty until a caller gives it an image, so it takes no room by default.
        mMenuBtn = new ImageView(context);
        mMenuBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mMenuBtn.setPadding(pad, pad, pad, pad);
        left.addView(mMenuBtn, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout right = new LinearLayout(context);
        right.setOrientation(LinearLayout.HORIZONTAL);
        right.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams rightLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rightLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        addView(right, rightLp);

        mRightBtn = new TextView(context);
        mRightBtn.setTextColor(white);
        mRightBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mRightBtn.setGravity(Gravity.CENTER);
        mRightBtn.setPadding(pad, 0, pad, 0);
        mRightBtn.setVisibility(GONE);
        right.addView(mRightBtn, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        mRightIv = new ImageView(context);
        mRightIv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mRightIv.setPadding(pad, pad, pad, pad);
        mRightIv.setVisibility(GONE);
        // Fixed width equal to the bar height makes a 48dp square. With 10dp padding on each side,
        // the image gets 28dp.
        right.addView(mRightIv, new LinearLayout.LayoutParams(dp(HEIGHT_DP), ViewGroup.LayoutParams.MATCH_PARENT));

        // Added last so it draws above the side groups where they meet.
        mTitle = new TextView(context);
        mTitle.setTextColor(white);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTitle.setSingleLine(true);
        mTitle.setEllipsize(TextUtils.TruncateAt.END);
        mTitle.setGravity(Gravity.CENTER);
        // This leaves 96dp on each side for the left and right groups. It uses the screen width,
        // not the bar's width. Example: 360dp at density 2 gives 720 - 384 = 336px.
        mTitle.setMaxWidth(getResources().getDisplayMetrics().widthPixels - dp(2 * 96));
        RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        titleLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(mTitle, titleLp);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is always 48dp whatever the layout params or parent ask for. The width spec
        // passes through unchanged.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(dp(HEIGHT_DP), MeasureSpec.EXACTLY));
    }

    private int dp(int dp) {
        // Rounds to the nearest pixel. Example: 10dp at density 1.75 is 17.5, plus 0.5 is 18.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setNavTitle(String title) {
        // A null title shows as empty text.
        mTitle.setText(title == null ? "" : title);
    }

    public void setNavTitle(int resId) {
        mTitle.setText(resId);
    }

    public TextView getNavTitleView() {
        return mTitle;
    }

    /** Shows or hides the "Back" label next to the back arrow. */
    public void setShowBackButton(boolean show) {
        mBackText.setVisibility(show ? VISIBLE : GONE);
    }

    /** Hides the back arrow and the "Back" label. */
    public void setHiddenSysLeftButton() {
        mBackBtn.setVisibility(GONE);
        mBackText.setVisibility(GONE);
    }

    public void setShowRightButton(boolean show) {
        mRightBtn.setVisibility(show ? VISIBLE : GONE);
    }

    public void setShowRightImage(boolean show) {
        mRightIv.setVisibility(show ? VISIBLE : GONE);
    }

    public ImageView getRightIv() {
        return mRightIv;
    }

    public ImageView getMenuBtn() {
        return mMenuBtn;
    }

    /** The first NavigationBar in the tree under view (view itself included), or null. */
    public static NavigationBar find(View view) {
        // Depth-first, checking the view before its children in index order. The first match wins.
        if (view instanceof NavigationBar) {
            return (NavigationBar) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                NavigationBar bar = find(group.getChildAt(i));
                if (bar != null) {
                    return bar;
                }
            }
        }
        return null;
    }

    /**
     * Puts bar at the top of root: first child of a vertical LinearLayout; for any other
     * ViewGroup the root's top padding grows by the bar height and the bar is drawn in that room.
     */
    public static void attachToTop(View root, NavigationBar bar) {
        // A root that is not a ViewGroup gets no bar and no error.
        if (!(root instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) root;
        // The pixel height comes from the bar's own display metrics.
        int height = bar.dp(HEIGHT_DP);
        // A vertical LinearLayout takes the bar as child 0, which pushes the content down without
        // changing padding.
        if (group instanceof LinearLayout && ((LinearLayout) group).getOrientation() == LinearLayout.VERTICAL) {
            group.addView(bar, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            return;
        }
        int top = group.getPaddingTop();
        // Existing children now start below the bar. Each call adds another bar height of padding.
        group.setPadding(group.getPaddingLeft(), top + height, group.getPaddingRight(), group.getPaddingBottom());
        // Otherwise the bar, which sits inside the top padding, would be clipped away.
        group.setClipToPadding(false);
        // Other group types convert these plain params through their generateLayoutParams when
        // addView does not accept them.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        if (group instanceof RelativeLayout) {
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp = rlp;
        } else if (group instanceof android.widget.FrameLayout) {
            lp = new android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.TOP);
        }
        // Laid out just below the padding top, then moved up into the padding.
        bar.setTranslationY(-height);
        group.addView(bar, lp);
    }
}
