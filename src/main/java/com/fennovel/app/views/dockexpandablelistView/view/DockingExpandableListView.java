/*
 * Pins a copy of the current group's header over the top of an expandable list while it scrolls.
 * Every scroll callback and every layout pass runs updateDockingHeader. That method maps the first
 * visible flat position to a group and child, asks the adapter (as an IDockingController) for a
 * state, and sets the header's vertical offset. dispatchDraw then paints the header over the rows
 * at that offset, and dispatchTouchEvent takes taps that land inside it. The header is not added
 * as a child here, so it is measured, laid out and drawn by hand.
 */
package com.fennovel.app.views.dockexpandablelistView.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.fennovel.app.views.dockexpandablelistView.controller.IDockingController;
import com.fennovel.app.views.dockexpandablelistView.controller.IDockingHeaderUpdateListener;

/**
 * An ExpandableListView that keeps the header of the group being scrolled through pinned at its
 * top (setDockingHeader). The adapter, an IDockingController, tells for the first shown row
 * whether the header is hidden, pushed up by the next group, or docked. Tapping the docked header
 * collapses its group.
 */
public class DockingExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

    /**
     * Measured, laid out and drawn by this class; because it is not a child view, it gets no touch
     * events of its own.
     */
    private View mDockingHeader;
    private IDockingHeaderUpdateListener mListener;
    /**
     * The outside listener; the list's real scroll-listener slot holds this view, and calls are
     * forwarded here.
     */
    private OnScrollListener mScrollListener;
    private boolean mDockingHeaderVisible;
    /**
     * The group the header was last filled for. It is -1 until the first update, which also keeps
     * dispatchTouchEvent from taking taps before then.
     */
    private int mDockingHeaderGroup = -1;
    /**
     * The header's top in this view's coordinates: 0 when docked, negative while the next group
     * pushes it up.
     */
    private int mDockingHeaderTop;
    /**
     * Set when ACTION_DOWN lands inside the header, so that the whole gesture is consumed and
     * never reaches the rows below.
     */
    private boolean mTouchOnHeader;

    public DockingExpandableListView(Context context) {
        super(context);
        // Calls super because the override below only stores the listener; registering this view
        // is what makes onScroll update the header.
        super.setOnScrollListener(this);
    }

    public void setDockingHeader(View header, IDockingHeaderUpdateListener listener) {
        mDockingHeader = header;
        mListener = listener;
        // Makes onMeasure and onLayout size and place the new header.
        requestLayout();
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // Stored for forwarding rather than installed, since replacing this view as the list's
        // listener would stop header updates.
        mScrollListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs after super, so getMeasuredWidth is already known.
        measureHeader();
    }

    private void measureHeader() {
        if (mDockingHeader == null) {
            return;
        }
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        ViewGroup.LayoutParams lp = mDockingHeader.getLayoutParams();
        // A positive fixed layout height is used exactly (48 becomes EXACTLY 48). MATCH_PARENT,
        // WRAP_CONTENT (negative values) or missing params let the header take its own height.
        int heightSpec = lp != null && lp.height > 0
                ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        mDockingHeader.measure(MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY), heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mDockingHeader != null) {
            // Only the horizontal placement matters here; the vertical position comes from
            // mDockingHeaderTop at draw time.
            mDockingHeader.layout(getPaddingLeft(), 0, getPaddingLeft() + mDockingHeader.getMeasuredWidth(),
                    mDockingHeader.getMeasuredHeight());
            // Rows can change without a scroll callback, so the state is recomputed after every
            // layout.
            updateDockingHeader(getFirstVisiblePosition());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mDockingHeader != null && mDockingHeaderVisible) {
            canvas.save();
            // Moves the canvas to the header's left edge and its current offset, because the
            // header is not drawn by the normal child pass.
            canvas.translate(mDockingHeader.getLeft(), mDockingHeaderTop);
            mDockingHeader.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        updateDockingHeader(firstVisibleItem);
    }

    private void updateDockingHeader(int firstVisibleItem) {
        ExpandableListAdapter adapter = getExpandableListAdapter();
        if (mDockingHeader == null || !(adapter instanceof IDockingController) || getChildCount() == 0
                || adapter.getGroupCount() == 0) {
            setHeaderVisible(false);
            return;
        }
        // A flat position outside any group, such as a list header view, yields the NULL type and
        // hides the header.
        long packed = getExpandableListPosition(firstVisibleItem);
        if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_NULL) {
            setHeaderVisible(false);
            return;
        }
        int group = getPackedPositionGroup(packed);
        // Uses -1 for a group's own row, the convention IDockingController expects.
        int child = getPackedPositionType(packed) == PACKED_POSITION_TYPE_CHILD ? getPackedPositionChild(packed) : -1;
        int state = ((IDockingController) adapter).getDockingState(group, child);
        int headerHeight = mDockingHeader.getMeasuredHeight();
        switch (state) {
            case IDockingController.DOCKING_HEADER_HIDDEN:
                setHeaderVisible(false);
                return;
            case IDockingController.DOCKING_HEADER_DOCKING:
                View first = getChildAt(0);
                int bottom = first.getBottom();
                // The header's bottom follows the first row's bottom. With a 60 px header and a
                // row bottom at 25, the top is -35. Once the bottom reaches 60, the header rests
                // at 0.
                mDockingHeaderTop = bottom < headerHeight ? bottom - headerHeight : 0;
                break;
            default:
                mDockingHeaderTop = 0;
                break;
        }
        // Refills only when the group changes or the header reappears. It then re-measures and
        // re-lays out, because new content can change its height.
        if (mListener != null && (mDockingHeaderGroup != group || !mDockingHeaderVisible)) {
            mListener.onUpdate(mDockingHeader, group, isGroupExpanded(group));
            measureHeader();
            mDockingHeader.layout(getPaddingLeft(), 0, getPaddingLeft() + mDockingHeader.getMeasuredWidth(),
                    mDockingHeader.getMeasuredHeight());
        }
        mDockingHeaderGroup = group;
        setHeaderVisible(true);
        // Invalidates on every pass, because the offset can change while visibility stays the
        // same.
        invalidate();
    }

    private void setHeaderVisible(boolean visible) {
        if (mDockingHeaderVisible != visible) {
            mDockingHeaderVisible = visible;
            invalidate();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mDockingHeader != null && mDockingHeaderVisible && mDockingHeaderGroup >= 0) {
            // The header's current band, including any negative offset while it is being pushed
            // up.
            boolean inHeader = ev.getY() >= mDockingHeaderTop
                    && ev.getY() <= mDockingHeaderTop + mDockingHeader.getMeasuredHeight();
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mTouchOnHeader = inHeader;
                    if (inHeader) {
                        // Not passed to super, so the list starts no press or scroll under the
                        // header.
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mTouchOnHeader) {
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (mTouchOnHeader) {
                        mTouchOnHeader = false;
                        // Acts only if the finger is still inside on release. It collapses an
                        // expanded group, then setSelectedGroup scrolls that group's row to the
                        // top.
                        if (inHeader) {
                            int group = mDockingHeaderGroup;
                            if (isGroupExpanded(group)) {
                                collapseGroup(group);
                            }
                            setSelectedGroup(group);
                        }
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (mTouchOnHeader) {
                        mTouchOnHeader = false;
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }
        // Touches that began outside the header reach the list unchanged.
        return super.dispatchTouchEvent(ev);
    }
}
