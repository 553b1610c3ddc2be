/*
 * Builds its whole tree in code: a full-size clickable container holding a spinner, a message and
 * a retry button, stacked and centred. Each show method sets the spinner and button visibility and
 * the message text, so a new state fully replaces the previous one. The constructor leaves the
 * view in the loading state. The no-data and error methods without arguments supply default
 * strings and forward to their String versions.
 */
package com.fennovel.app.views;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fennovel.app.R;

/**
 * Overlay with three states: loading (spinner), no data (a message) and network error (a message
 * and a retry button that calls onNetworkRetryListener). Callers show and hide the view
 * themselves. Child 0 is the container, whose background callers may set.
 */
public class LoadingView extends FrameLayout {

    /**
     * Called only from the retry button, which is visible only in the network-error state.
     */
    public interface onNetworkRetryListener {
        void onNetworkRetryEvent();
    }

    private final LinearLayout mContainer;
    private final ProgressBar mProgressBar;
    private final TextView mMessage;
    private final Button mRetry;
    /**
     * Stays null until setNetworkRetryListener is called, and retry taps are ignored until then.
     */
    private onNetworkRetryListener mListener;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.VERTICAL);
        mContainer.setGravity(Gravity.CENTER);
        // Takes the taps so the views under the overlay do not get them.
        mContainer.setClickable(true);
        // Because the container fills the frame, the clickable area covers everything beneath the
        // overlay.
        addView(mContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mProgressBar = new ProgressBar(context);
        // The spinner is a fixed 36 dp square.
        mContainer.addView(mProgressBar, new LinearLayout.LayoutParams((int) (36 * density), (int) (36 * density)));

        mMessage = new TextView(context);
        mMessage.setGravity(Gravity.CENTER);
        mMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mMessage.setTextColor(ContextCompat.getColor(context, R.color.common_text_4));
        int pad = (int) (8 * density);
        mMessage.setPadding(pad, pad, pad, pad);
        mContainer.addView(mMessage, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mRetry = new Button(context);
        mRetry.setText(R.string.views_retry);
        mRetry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onNetworkRetryEvent();
                }
            }
        });
        mContainer.addView(mRetry, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Every new instance starts in the loading state.
        showLoadingView();
    }

    public void setNetworkRetryListener(onNetworkRetryListener listener) {
        mListener = listener;
    }

    public void showLoadingView() {
        mProgressBar.setVisibility(VISIBLE);
        mMessage.setText(R.string.views_loading);
        // The retry button is hidden while loading, so it cannot fire again during a load.
        mRetry.setVisibility(GONE);
    }

    public void showNoResultData() {
        showNoResultData(getContext().getString(R.string.views_no_data));
    }

    public void showNoResultData(String msg) {
        mProgressBar.setVisibility(GONE);
        // A null message is shown as empty text.
        mMessage.setText(msg == null ? "" : msg);
        mRetry.setVisibility(GONE);
    }

    public void showNetworkError() {
        showNetworkError(getContext().getString(R.string.views_network_error));
    }

    public void showNetworkError(String msg) {
        mProgressBar.setVisibility(GONE);
        mMessage.setText(msg == null ? "" : msg);
        // Shows the retry button, which is the only way the listener gets called.
        mRetry.setVisibility(VISIBLE);
    }
}
