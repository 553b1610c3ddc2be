/*
 * Keeps at most one progress dialog: show first closes any earlier one, then builds a dark rounded
 * card with a 36dp spinner and the message and shows it. mDialog is null whenever nothing is shown
 * or the show failed, which is what isShowing and dismiss rely on.
 */
package com.fennovel.app.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner with a message. {@code show(Context, String, boolean)} builds and shows it, and
 * {@code dismiss()} closes it; both may be called in any order and more than once.
 */
public class WaitProgressDialog {

    private Dialog mDialog;

    public WaitProgressDialog() {
    }

    public void show(Context context, String message, boolean cancelable) {
        // Repeated show calls replace the dialog instead of stacking new ones.
        dismiss();
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER_VERTICAL);
        content.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        // ARGB black with alpha 0xCC, a mostly opaque dark card.
        bg.setColor(0xCC000000);
        bg.setCornerRadius(8 * density);
        content.setBackground(bg);

        ProgressBar progressBar = new ProgressBar(context);
        content.addView(progressBar, new LinearLayout.LayoutParams((int) (36 * density), (int) (36 * density)));

        TextView text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        text.setPadding(pad, 0, 0, 0);
        text.setText(message == null ? "" : message);
        content.addView(text);

        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background so only the rounded card is seen.
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        dialog.setCancelable(cancelable);
        // Outside taps never close it; the back key closes it only when cancelable is true.
        dialog.setCanceledOnTouchOutside(false);
        // Set before show, then reset in the catch, so a failed show leaves no dialog held.
        mDialog = dialog;
        try {
            dialog.show();
        } catch (RuntimeException e) {
            // The window of a closing activity refuses the dialog.
            mDialog = null;
        }
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    public void dismiss() {
        if (mDialog != null) {
            try {
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            } catch (RuntimeException e) {
                // The window is already gone with its activity.
            }
            // Cleared even when dismiss threw, so isShowing reports false afterwards.
            mDialog = null;
        }
    }
}
