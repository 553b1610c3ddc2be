package com.fennovel.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * The bottom sheet of the map screens, a vertical LinearLayout placed at the bottom of its
 * parent, with two levels. Its first child is the title strip: showPanelTitle() shows the panel
 * slid down so that only that strip is in view, hidePanelTitle() hides the whole panel.
 * displayPanel() slides the whole panel into view and hidePanel() slides it back to the strip.
 * When the panel has a single LinearLayout child, that child's first child is the strip. Swiping
 * up on the panel displays it, swiping down hides it. Children's own visibility is left alone.
 */
public class SlideBottomPanel extends LinearLayout {

    public interface OnSilideBottomPanelListener {
        void onSilideBottomPanel(boolean isPanelOpen);
    }

    public interface OnSlideBottomPanelTitleListiner {
        void onSlidBottomPanelTitleShow(int marginBottom);

        void onSlidBottomPanelTitleHide();
    }

    private static final long ANIMATION_MS = 200;

    private OnSilideBottomPanelListener mPanelListener;
    private OnSlideBottomPanelTitleListiner mTitleListener;
    private boolean mPanelShowing;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;

    public SlideBottomPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Always starts hidden after inflation, whatever the layout XML says.
        setVisibility(GONE);
    }

    public void setOnSilideBottomPanelListener(OnSilideBottomPanelListener listener) {
        mPanelListener = listener;
    }

    public void setOnSlideBottomPanelTitleListiner(OnSlideBottomPanelTitleListiner listener) {
        mTitleListener = listener;
    }

    /** Bottom of the title strip, in the panel's coordinates (its full height without children). */
    private int titleBottom() {
        // With no children the whole panel counts as the strip, so the slid-down offset is 0.
        if (getChildCount() == 0) {
            return getHeight();
        }
        View first = getChildAt(0);
        if (getChildCount() == 1 && first instanceof LinearLayout && ((LinearLayout) first).getChildCount() > 0) {
            // The inner child's bottom is relative to the wrapper, so the wrapper's top is added
            // to it.
            return first.getTop() + ((LinearLayout) first).getChildAt(0).getBottom();
        }
        return first.getBottom();
    }

    /** How far the panel is slid down in its current state. */
    private float targetTranslation() {
        // Example: a 400px panel whose strip ends at 80px slides down 320px, leaving 80px in view.
        // The max keeps the offset from going negative.
        return mPanelShowing ? 0 : Math.max(0, getHeight() - titleBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // A new layout can change the height. Any running slide is cut short and the panel snaps
        // to its state.
        animate().cancel();
        setTranslationY(targetTranslation());
    }

    private void slideToState() {
        if (getHeight() > 0) {
            animate().translationY(targetTranslation()).setDuration(ANIMATION_MS).start();
        } else {
            // Not yet laid out, so nothing can animate. onLayout then snaps to the state without
            // animation.
            requestLayout();
        }
    }

    public boolean isPanelTitleShowing() {
        return getVisibility() == VISIBLE;
    }

    public void showPanelTitle() {
        boolean wasShowing = isPanelTitleShowing();
        setVisibility(VISIBLE);
        if (!wasShowing && mTitleListener != null) {
            // Posted so the height is read after the now-visible panel has had a chance to lay
            // out. Rechecked in case hidePanelTitle ran first.
            post(new Runnable() {
                @Override
                public void run() {
                    if (isPanelTitleShowing() && mTitleListener != null) {
                        mTitleListener.onSlidBottomPanelTitleShow(getPanelHeight());
                    }
                }
            });
        }
    }

    public void hidePanelTitle() {
        boolean wasShowing = isPanelTitleShowing();
        // Collapsed first so the panel listener hears false before the panel disappears.
        if (mPanelShowing) {
            hidePanel();
        }
        setVisibility(GONE);
        // The title listeners fire only when visibility actually changes.
        if (wasShowing && mTitleListener != null) {
            mTitleListener.onSlidBottomPanelTitleHide();
        }
    }

    public boolean isPanelShowing() {
        return mPanelShowing;
    }

    public void displayPanel() {
        if (!isPanelTitleShowing()) {
            showPanelTitle();
        }
        if (mPanelShowing) {
            return;
        }
        mPanelShowing = true;
        slideToState();
        if (mPanelListener != null) {
            mPanelListener.onSilideBottomPanel(true);
        }
    }

    public void hidePanel() {
        if (!mPanelShowing) {
            return;
        }
        mPanelShowing = false;
        slideToState();
        if (mPanelListener != null) {
            mPanelListener.onSilideBottomPanel(false);
        }
    }

    /** The height in view, in px: the title strip, or the whole panel when displayed; 0 when hidden. */
    public int getPanelHeight() {
        if (!isPanelTitleShowing()) {
            return 0;
        }
        if (getHeight() == 0) {
            int width = getResources().getDisplayMetrics().widthPixels;
            // Not laid out yet: the whole panel is measured at screen width with unlimited height.
            // The full height is returned even when only the strip will be in view.
            measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            return getMeasuredHeight();
        }
        return mPanelShowing ? getHeight() : titleBottom();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Recorded here too, because an intercepted gesture never delivers ACTION_DOWN to
                // onTouchEvent.
                mDownX = ev.getX();
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                // Only clearly vertical drags are taken: over twice the touch slop and more than
                // twice the horizontal distance. Example: with a 16px slop, dy must exceed 32px.
                // Taps and sideways drags stay with the children.
                if (Math.abs(dy) > mTouchSlop * 2 && Math.abs(dy) > Math.abs(dx) * 2) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                // Consumed so the rest of the gesture arrives here.
                return true;
            case MotionEvent.ACTION_UP:
                float dy = ev.getY() - mDownY;
                // Only the net vertical distance at release counts. Up displays the panel, down
                // collapses it, and anything shorter does nothing.
                if (dy < -mTouchSlop * 2) {
                    displayPanel();
                } else if (dy > mTouchSlop * 2) {
                    hidePanel();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
