/*
 * Builds a centred rating popup in code: a rounded white card holding a title, a message, a
 * five-star bar preset to five stars, and two equal-width buttons. The constructor wires
 * everything up, and showWindow places it over the activity's decor view, waiting one posted pass
 * if that view has no window yet. Every way of closing ends in the PopupWindow's dismiss listener,
 * which writes the current time through SharedPre, so an outside tap or the back key counts the
 * same as a button. "Rate" reads the star count before the window closes, then launches the store
 * intent.
 */
package com.fennovel.app.views;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.SharedPre;

/**
 * Asks the user to rate the app: stars, "Rate" and "Later". "Rate" reports the stars to the
 * listener and opens the app's store page. However the window closes, the time is saved as the
 * app rate time, so the prompt is not due again for 30 days.
 */
public class RatePopWindow {

    /**
     * Called with the star count rounded to a whole number, at most 5, before the window closes.
     */
    public interface RateWindowClickListener {
        void onSelectedRate(int score);
    }

    private final Activity mActivity;
    private final PopupWindow mWindow;
    private final RatingBar mRatingBar;
    private RateWindowClickListener mListener;

    public RatePopWindow(Activity activity) {
        mActivity = activity;
        float density = activity.getResources().getDisplayMetrics().density;
        // Truncated to whole pixels, e.g. density 2.75 gives 55 px; the bottom padding is half of
        // this.
        int pad = (int) (20 * density);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(pad, pad, pad, pad / 2);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(ContextCompat.getColor(activity, R.color.common_white));
        bg.setCornerRadius(8 * density);
        root.setBackground(bg);

        TextView title = new TextView(activity);
        title.setText(R.string.views_rate_title);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        title.setTextColor(ContextCompat.getColor(activity, R.color.common_text_1));
        root.addView(title);

        TextView message = new TextView(activity);
        message.setText(R.string.views_rate_message);
        message.setTextColor(ContextCompat.getColor(activity, R.color.common_text_4));
        message.setPadding(0, pad / 2, 0, pad / 2);
        root.addView(message);

        mRatingBar = new RatingBar(activity);
        mRatingBar.setNumStars(5);
        mRatingBar.setStepSize(1f);
        mRatingBar.setRating(5f);
        root.addView(mRatingBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // The button row has a fixed 48dp height, whatever the text size.
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (48 * density)));
        TextView later = newButton(R.string.views_rate_later, R.color.common_text_4);
        // Zero width with weight 1 on both buttons splits the row in half, "Later" on the left.
        buttons.addView(later, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        TextView rate = newButton(R.string.views_rate_now, R.color.common_color_3e99ff);
        buttons.addView(rate, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));

        // Width is 80% of the screen width, e.g. 864 px on a 1080 px screen; the final true makes
        // the popup focusable, so the back key closes it.
        mWindow = new PopupWindow(root, (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.8f),
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A fully transparent window background, so only the card's rounded corners are drawn.
        mWindow.setBackgroundDrawable(new ColorDrawable(0));
        mWindow.setOutsideTouchable(true);
        mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every close, whether from dismiss(), an outside touch or the back key.
                SharedPre.getInstance(mActivity).saveAppRateTime(System.currentTimeMillis());
            }
        });

        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The step size of 1 keeps the rating whole; rounding turns the float into the int
                // the listener takes.
                int score = Math.round(mRatingBar.getRating());
                if (mListener != null) {
                    mListener.onSelectedRate(score);
                }
                // Closing first means the rate time is saved before the store activity takes over.
                dismiss();
                openStorePage();
            }
        });
    }

    private TextView newButton(int text, int color) {
        TextView button = new TextView(mActivity);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setTextColor(ContextCompat.getColor(mActivity, color));
        button.setText(text);
        return button;
    }

    private void openStorePage() {
        // A market: URI carrying this app's package name, which a store app on the device handles.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mActivity.getPackageName()));
        try {
            mActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No store on this device.
        }
    }

    public void setRateWindowClickListener(RateWindowClickListener listener) {
        mListener = listener;
    }

    public void showWindow() {
        // A finishing activity cannot host the popup, so nothing is shown.
        if (mActivity.isFinishing()) {
            return;
        }
        final View anchor = mActivity.getWindow().getDecorView();
        // Before the decor view is attached it has no window token and showAtLocation would fail;
        // the posted run checks again, and if there is still no token the popup is simply not
        // shown.
        if (anchor.getWindowToken() != null) {
            mWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        } else {
            anchor.post(new Runnable() {
                @Override
                public void run() {
                    if (!mActivity.isFinishing() && anchor.getWindowToken() != null) {
                        mWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
                    }
                }
            });
        }
    }

    public boolean isShowing() {
        return mWindow.isShowing();
    }

    public void dismiss() {
        // Without this guard, dismiss() on a closed window would be a no-op anyway, but the check
        // keeps the dismiss listener, and so the saved time, tied to a real close.
        if (mWindow.isShowing()) {
            mWindow.dismiss();
        }
    }
}
