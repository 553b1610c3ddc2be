/*
 * Draws a battery glyph inside the padding box: an outlined rounded body, a small filled terminal
 * on its right, and an inner bar whose length scales with the stored fraction. setPower clamps the
 * value and asks for a redraw. onDraw reuses one Paint and one RectF for all three shapes, so each
 * shape sets the style or colour it needs before drawing.
 */
package com.fennovel.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.fennovel.app.R;

/**
 * A battery icon filled to the power fraction given by setPower(0..1): green above 20%, red at
 * or below.
 */
public class BatteryView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private float mPower;

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPower(float power) {
        // Clamps to the range 0 to 1, so 1.5 is stored as 1 and -0.3 as 0.
        mPower = Math.max(0f, Math.min(1f, power));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 24 x 12 dp and lets resolveSize take the parent's limit instead. At density 2
        // this requests 48 x 24 px.
        int w = resolveSize((int) (24 * density), widthMeasureSpec);
        int h = resolveSize((int) (12 * density), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) {
            return;
        }
        float left = getPaddingLeft();
        float top = getPaddingTop();
        // The outline is a tenth of the inner height but at least 1 px. An inner height of 24 px
        // gives 2.4 px.
        float stroke = Math.max(1f, h / 10f);
        // The terminal takes a twelfth of the width. A width of 48 px gives a 4 px cap and a 44 px
        // body.
        float capWidth = w / 12f;
        float bodyWidth = w - capWidth;
        int frameColor = ContextCompat.getColor(getContext(), R.color.common_color_5d5d5d);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(frameColor);
        // Moved in by half a stroke on each side, because a stroke is centred on the rectangle's
        // edge and would otherwise be clipped.
        mRect.set(left + stroke / 2, top + stroke / 2, left + bodyWidth - stroke / 2, top + h - stroke / 2);
        canvas.drawRoundRect(mRect, stroke, stroke, mPaint);

        mPaint.setStyle(Paint.Style.FILL);
        // The terminal covers the middle third of the height and is filled in the frame colour
        // still set on mPaint.
        mRect.set(left + bodyWidth, top + h / 3, left + w, top + h * 2 / 3);
        canvas.drawRect(mRect, mPaint);

        float inset = stroke * 2;
        // The bar sits two strokes inside the body on every side. With a 44 px body and a 2.4 px
        // stroke, the inset is 4.8 px, the full bar is 34.4 px, and power 0.5 draws 17.2 px.
        float fillWidth = (bodyWidth - inset * 2) * mPower;
        // Nothing is drawn at power 0, or when the body is narrower than four strokes and the
        // width comes out negative.
        if (fillWidth > 0) {
            mPaint.setColor(ContextCompat.getColor(getContext(),
                    mPower > 0.2f ? R.color.common_color_56c332 : R.color.common_color_ff4151));
            mRect.set(left + inset, top + inset, left + inset + fillWidth, top + h - inset);
            canvas.drawRect(mRect, mPaint);
        }
    }
}
