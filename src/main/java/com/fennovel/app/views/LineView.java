/*
 * Draws one horizontal bar whose position is given in screen coordinates and converted to this
 * view's own coordinates each time it draws. The bar therefore lines up with its target wherever
 * this view sits on screen. Nothing is drawn until upLines is called with a non-negative x and a
 * positive width.
 */
package com.fennovel.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.fennovel.app.R;

/**
 * The blue underline under the selected day of the route calendar. upLines(x, width) moves it to
 * screen x (as from getLocationOnScreen) with the given width in pixels.
 */
public class LineView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mScreenX = -1;
    private int mWidth;

    public LineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(ContextCompat.getColor(context, R.color.common_color_3e99ff));
        mPaint.setStyle(Paint.Style.FILL);
    }

    public void upLines(int x, int width) {
        mScreenX = x;
        mWidth = width;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is 2 dp unless the parent's spec imposes another size.
        int h = resolveSize((int) (2 * getResources().getDisplayMetrics().density), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mScreenX < 0 || mWidth <= 0) {
            return;
        }
        int[] location = new int[2];
        getLocationOnScreen(location);
        // With a target at screen x 300 and this view at screen x 20, a width of 60 draws the bar
        // from local x 280 to 340.
        float start = mScreenX - location[0];
        canvas.drawRect(start, 0, start + mWidth, getHeight(), mPaint);
    }
}
