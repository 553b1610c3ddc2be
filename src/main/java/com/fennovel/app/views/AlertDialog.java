/*
 * Builds a confirm dialog in code, with no layout file: a rounded white panel holding a hidden
 * warning icon, a centred message, a divider and a Cancel/OK row. The views are created once, by
 * createDialog() or by the first setter or show() through ensureCreated. After that, the setters
 * change those views in place. Both buttons start out closing the dialog. show() does nothing
 * while its activity is finishing.
 */
package com.fennovel.app.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennovel.app.R;

/**
 * The app's confirm dialog: an optional warning icon, a message, an OK button and a Cancel
 * button. createDialog() builds it; the setters configure it; show() and dismiss(). Cancel
 * dismisses unless a listener is set; the OK listener dismisses it itself.
 */
public class AlertDialog {

    private final Context mContext;
    private Dialog mDialog;
    private ImageView mWarnIcon;
    private TextView mMsg;
    private TextView mOk;
    private TextView mCancel;

    public AlertDialog(Context context) {
        mContext = context;
    }

    public void createDialog() {
        Context context = mContext;
        float density = context.getResources().getDisplayMetrics().density;
        // Sizes are given in dp and turned into pixels with the screen density; at density 2.0 the
        // padding is 40 px and the panel is at least 560 px wide.
        int pad = (int) (20 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        // The rounded background is drawn on the content view and the window's own background is
        // made transparent below, so the corners show through.
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(ContextCompat.getColor(context, R.color.common_white));
        bg.setCornerRadius(8 * density);
        root.setBackground(bg);
        root.setMinimumWidth((int) (280 * density));

        mWarnIcon = new ImageView(context);
        mWarnIcon.setImageResource(android.R.drawable.ic_dialog_alert);
        mWarnIcon.setVisibility(View.GONE);
        LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        iconLp.topMargin = pad;
        root.addView(mWarnIcon, iconLp);

        mMsg = new TextView(context);
        mMsg.setGravity(Gravity.CENTER);
        mMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mMsg.setTextColor(ContextCompat.getColor(context, R.color.common_text_1));
        mMsg.setPadding(pad, pad, pad, pad);
        root.addView(mMsg, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        View line = new View(context);
        line.setBackgroundColor(ContextCompat.getColor(context, R.color.common_color_bcbcbc));
        // A view 1 px high draws the divider between the message and the buttons.
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (48 * density)));

        mCancel = newButton(context, R.string.views_cancel, R.color.common_text_4);
        // Width 0 with weight 1 gives each button an equal share of the row; when Cancel is GONE,
        // OK takes the full width.
        buttons.addView(mCancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        mOk = newButton(context, R.string.views_ok, R.color.common_color_3e99ff);
        buttons.addView(mOk, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));

        View.OnClickListener dismiss = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        // This listener is the default for both buttons; setOkOnClickListener and
        // setCancelOnClickListener replace it rather than adding to it.
        mCancel.setOnClickListener(dismiss);
        mOk.setOnClickListener(dismiss);

        mDialog = new Dialog(context);
        // requestWindowFeature has to come before setContentView, because the platform refuses
        // feature requests once content is set.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(root);
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        // Touching outside does not close the dialog; the back key still can, because cancelable
        // is left at its default.
        mDialog.setCanceledOnTouchOutside(false);
    }

    private TextView newButton(Context context, int text, int color) {
        TextView button = new TextView(context);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setTextColor(ContextCompat.getColor(context, color));
        button.setText(text);
        return button;
    }

    private void ensureCreated() {
        // This lets every setter be called before createDialog(); calling createDialog() again
        // later builds new views and drops earlier settings.
        if (mDialog == null) {
            createDialog();
        }
    }

    public void setWarnIconVisibity(boolean visible) {
        ensureCreated();
        mWarnIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setMsg(String msg) {
        ensureCreated();
        mMsg.setText(msg == null ? "" : msg);
    }

    public void setOkText(String text) {
        ensureCreated();
        mOk.setText(text == null ? "" : text);
    }

    public void setCancelVisible(boolean visible) {
        ensureCreated();
        mCancel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setOkOnClickListener(View.OnClickListener listener) {
        ensureCreated();
        mOk.setOnClickListener(listener);
    }

    public void setCancelOnClickListener(View.OnClickListener listener) {
        ensureCreated();
        mCancel.setOnClickListener(listener);
    }

    public void show() {
        ensureCreated();
        // Showing a dialog on a finishing activity can throw because its window token is going
        // away, so nothing is shown then.
        if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
            return;
        }
        mDialog.show();
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    public void dismiss() {
        // Does nothing before createDialog() or while the dialog is hidden.
        if (mDialog != null && mDialog.isShowing()) {
            try {
                mDialog.dismiss();
            } catch (RuntimeException e) {
                // The window went away with its activity.
            }
        }
    }
}
