/*
 * Builds four TextView tabs of equal weight in the constructor and adds more on demand through
 * setTabText. mSelected and mOffset hold the underline position. selectTab sets a whole index and
 * recolours the tabs, while the ViewPager's scroll callback sets a fractional position between two
 * pages. dispatchDraw paints the underline over the children from those two fields, so every
 * change to them is followed by invalidate.
 */
package com.fennovel.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennovel.app.R;

/**
 * A row of equal tabs (four from the start) with an underline under the selected one. Tapping
 * a tab turns the attached ViewPager to that page; paging moves the underline.
 */
public class CustomTabLayout extends LinearLayout {

    private static final int DEFAULT_TAB_COUNT = 4;

    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager mViewPager;
    private int mSelected;
    private float mOffset;

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        mIndicatorPaint.setColor(ContextCompat.getColor(context, R.color.common_color_3e99ff));
        for (int i = 0; i < DEFAULT_TAB_COUNT; i++) {
            addTab();
        }
        selectTab(0);
    }

    private TextView addTab() {
        // The index is captured when the tab is created. It matches the tab's position because
        // tabs are only ever appended here.
        final int index = getChildCount();
        float density = getResources().getDisplayMetrics().density;
        TextView tab = new TextView(getContext());
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tab.setSingleLine(true);
        int pad = (int) (10 * density);
        tab.setPadding(0, pad, 0, pad);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click turns the pager only when that page exists. A tab past the adapter's
                // count is still highlighted. When the pager does turn, its onPageSelected calls
                // selectTab again with the same index.
                if (mViewPager != null && mViewPager.getAdapter() != null
                        && index < mViewPager.getAdapter().getCount()) {
                    mViewPager.setCurrentItem(index);
                }
                selectTab(index);
            }
        });
        // Width 0 with weight 1 splits the row equally among the tabs, which dispatchDraw relies
        // on when it divides the width by the child count.
        addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        return tab;
    }

    public void setTabText(int index, String text) {
        // Grows the row until the index exists. For example, setTabText(5, ...) with four tabs
        // adds tabs 4 and 5, and tab 4 stays blank.
        while (getChildCount() <= index) {
            addTab();
        }
        ((TextView) getChildAt(index)).setText(text);
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        if (viewPager == null) {
            return;
        }
        // onPageScrolled gives the page on the left and the fraction moved toward the next page.
        // Position 1 with offset 0.25 puts the underline a quarter of the way from tab 1 to tab 2.
        // onPageSelected then snaps the underline to a whole tab and recolours the tabs.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mSelected = position;
                mOffset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // Brings the tabs in line with the pager's current page at the moment it is attached.
        selectTab(viewPager.getCurrentItem());
    }

    public void selectTab(int index) {
        mSelected = index;
        mOffset = 0;
        // Both colours are looked up from resources on every call.
        int selectedColor = ContextCompat.getColor(getContext(), R.color.common_color_3e99ff);
        int normalColor = ContextCompat.getColor(getContext(), R.color.common_text_1);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(i == index ? selectedColor : normalColor);
            }
            child.setSelected(i == index);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = getChildCount();
        // mSelected can be out of range, for example a pager page beyond the last tab or a
        // negative index passed to selectTab. In that case no underline is drawn.
        if (count == 0 || mSelected < 0 || mSelected >= count) {
            return;
        }
        float tabWidth = (float) getWidth() / count;
        float height = 2 * getResources().getDisplayMetrics().density;
        // A width of 400 px with four tabs gives 100 px per tab. Tab 1 with offset 0.25 starts the
        // 2 dp underline at x = 125.
        float left = (mSelected + mOffset) * tabWidth;
        canvas.drawRect(left, getHeight() - height, left + tabWidth, getHeight(), mIndicatorPaint);
    }
}
