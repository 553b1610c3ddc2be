/*
 * Wraps a scrollable child made by the subclass and scrolls this container itself, revealing a
 * header laid out above its bounds or a footer below them. Touches pass through to the child until
 * onInterceptTouchEvent sees a mainly vertical move past the touch slop. That move must be in a
 * direction the Mode permits, and the subclass must report the child at that end. onTouchEvent
 * then turns the finger distance, divided by FRICTION, into a negative (header) or positive
 * (footer) scrollY. Releasing at least one loading height away starts a refresh; otherwise the
 * view springs back to 0. While refreshing, both touch methods decline every event.
 */
package com.fennovel.app.views.pulltorefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fennovel.app.R;

/**
 * A view holding a scrollable view T with a header above it and a footer below it. Pulling down
 * at the top (Mode PULL_FROM_START) or up at the bottom (PULL_FROM_END) past the header height
 * starts a refresh: the header (or footer) stays shown with a spinner and OnRefreshListener is
 * called; onRefreshComplete() hides it again. setRefreshing() shows the header spinner without
 * calling the listener.
 */
public abstract class PullToRefreshBase<T extends View> extends ViewGroup {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * The finger distance is divided by this, so the content moves half as far as the finger.
     */
    private static final float FRICTION = 2.0f;

    private final T mRefreshableView;
    private final LoadingLayout mHeader;
    private final LoadingLayout mFooter;
    /**
     * 56 dp, scaled by density. It is the height of the header and footer, the pull distance
     * needed to refresh, and the offset held while refreshing.
     */
    private final int mLoadingHeight;
    private final int mTouchSlop;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> mOnRefreshListener;
    /**
     * While true, neither touch method handles events, so no new pull starts until
     * onRefreshComplete.
     */
    private boolean mRefreshing;
    private boolean mIsBeingDragged;
    /**
     * Which side the current drag reveals; it is fixed when the drag starts.
     */
    private boolean mPullingFromStart;
    private float mInitialX;
    private float mInitialY;
    /**
     * Kept so that a new smooth scroll can cancel one still running.
     */
    private ValueAnimator mAnimator;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mLoadingHeight = (int) (56 * getResources().getDisplayMetrics().density);
        mHeader = new LoadingLayout(context);
        mFooter = new LoadingLayout(context);
        // Runs inside this base constructor, so it runs before the subclass's own field
        // initialisers. Children end up in header, content, footer order.
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mHeader);
        addView(mRefreshableView);
        addView(mFooter);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the view is scrolled to its top, so a pull down may start. */
    protected abstract boolean isReadyForPullStart();

    /** True when the view is scrolled to its end, so a pull up may start. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        // null is treated as DISABLED.
        mMode = mode == null ? Mode.DISABLED : mode;
    }

    public Mode getMode() {
        return mMode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    /** True while the header is pulled into view or shows its spinner. */
    public boolean isHeaderShown() {
        // The header lies at negative y, so only a negative scroll brings it into view.
        return getScrollY() < 0;
    }

    /** True while the footer is pulled into view or shows its spinner. */
    public boolean isFooterShown() {
        return getScrollY() > 0;
    }

    /** Shows the header spinner, as a refresh in progress; the listener is not called. */
    public void setRefreshing() {
        startRefreshing(true, false);
    }

    /** Shows the footer spinner, as loading more; the listener is not called. */
    protected void setLoadingFromEnd() {
        startRefreshing(false, false);
    }

    public void onRefreshComplete() {
        mRefreshing = false;
        mHeader.setState(LoadingLayout.PULL);
        mFooter.setState(LoadingLayout.PULL);
        // Both labels are reset, since either side may have been refreshing.
        smoothScrollTo(0);
    }

    private void startRefreshing(boolean fromStart, boolean notify) {
        mRefreshing = true;
        (fromStart ? mHeader : mFooter).setState(LoadingLayout.REFRESHING);
        // Holds the header or footer fully in view: at density 2, the view scrolls to -112 or
        // +112.
        smoothScrollTo(fromStart ? -mLoadingHeight : mLoadingHeight);
        if (notify && mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        }
    }

    private void smoothScrollTo(int y) {
        if (mAnimator != null) {
            // Cancels before the equality check, so an older animation cannot keep writing scrollY
            // after this call.
            mAnimator.cancel();
        }
        if (getScrollY() == y) {
            return;
        }
        // Animates from the current scroll to y over 200 ms, applying each frame with scrollTo.
        mAnimator = ValueAnimator.ofInt(getScrollY(), y);
        mAnimator.setDuration(200);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height;
        // With an exact height, the child is given it. Otherwise the child measures against the
        // parent's spec and this view takes the child's height. The header and footer never add to
        // the height.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
            mRefreshableView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        } else {
            mRefreshableView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            height = mRefreshableView.getMeasuredHeight();
        }
        int loadingSpec = MeasureSpec.makeMeasureSpec(mLoadingHeight, MeasureSpec.EXACTLY);
        mHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), loadingSpec);
        mFooter.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), loadingSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        // Laid out outside this view's box, so they appear only when scrollY moves.
        mHeader.layout(0, -mLoadingHeight, width, 0);
        mRefreshableView.layout(0, 0, width, height);
        mFooter.layout(0, height, width, height + mLoadingHeight);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mMode == Mode.DISABLED || mRefreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            // Records the start point; nothing is intercepted yet.
            case MotionEvent.ACTION_DOWN:
                mInitialX = ev.getX();
                mInitialY = ev.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                checkStartDrag(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
            default:
                break;
        }
        // Once true, the rest of the gesture goes to onTouchEvent instead of the child.
        return mIsBeingDragged;
    }

    private void checkStartDrag(MotionEvent ev) {
        float dy = ev.getY() - mInitialY;
        float dx = ev.getX() - mInitialX;
        // Requires movement past the slop that is also more vertical than horizontal, so side
        // swipes and small jitter stay with the child.
        if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
            // A downward drag at the start reveals the header, an upward drag at the end reveals
            // the footer. If neither matches, the check repeats on later moves.
            if (dy > 0 && mMode.permitsPullFromStart() && isReadyForPullStart()) {
                mIsBeingDragged = true;
                mPullingFromStart = true;
            } else if (dy < 0 && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
                mIsBeingDragged = true;
                mPullingFromStart = false;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mMode == Mode.DISABLED || mRefreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child took the touch (e.g. an empty list).
                mInitialX = ev.getX();
                mInitialY = ev.getY();
                mIsBeingDragged = false;
                // Returns true so that the rest of the gesture arrives here.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    checkStartDrag(ev);
                    if (!mIsBeingDragged) {
                        // Not a pull yet: the event is consumed but nothing scrolls.
                        return true;
                    }
                }
                int pull = Math.round((ev.getY() - mInitialY) / FRICTION);
                // With the finger 300 px below its start, pull is 150 and the header scroll is
                // -150. Dragging back past the start clamps to 0 instead of revealing the opposite
                // side.
                int scroll = mPullingFromStart ? Math.min(0, -pull) : Math.max(0, -pull);
                scrollTo(0, scroll);
                LoadingLayout loading = mPullingFromStart ? mHeader : mFooter;
                // The hint switches to "release" once the pull reaches the loading height.
                loading.setState(Math.abs(scroll) >= mLoadingHeight ? LoadingLayout.RELEASE : LoadingLayout.PULL);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mIsBeingDragged) {
                    return false;
                }
                mIsBeingDragged = false;
                // Refreshes only when a listener is set; otherwise the pull springs back. With a
                // loading height of 112, a release at -130 snaps to -112 and calls the listener.
                if (Math.abs(getScrollY()) >= mLoadingHeight && mOnRefreshListener != null) {
                    startRefreshing(mPullingFromStart, true);
                } else {
                    smoothScrollTo(0);
                }
                return true;
            default:
                // Other actions, such as extra pointers, are not handled.
                return false;
        }
    }

    /** The header / footer: a spinner and a hint. */
    static class LoadingLayout extends LinearLayout {
        /**
         * PULL and RELEASE show only a hint; REFRESHING also shows the spinner.
         */
        static final int PULL = 0;
        static final int RELEASE = 1;
        static final int REFRESHING = 2;

        private final ProgressBar mProgress;
        private final TextView mText;

        LoadingLayout(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER);
            float density = getResources().getDisplayMetrics().density;
            mProgress = new ProgressBar(context);
            addView(mProgress, new LayoutParams((int) (24 * density), (int) (24 * density)));
            mText = new TextView(context);
            mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            mText.setTextColor(ContextCompat.getColor(context, R.color.common_text_4));
            mText.setPadding((int) (8 * density), 0, 0, 0);
            addView(mText);
            // Starts in the pull hint, with the spinner hidden.
            setState(PULL);
        }

        void setState(int state) {
            mProgress.setVisibility(state == REFRESHING ? VISIBLE : GONE);
            mText.setText(state == REFRESHING ? R.string.views_refreshing
                    : state == RELEASE ? R.string.views_release_to_refresh : R.string.views_pull_to_refresh);
        }
    }
}
