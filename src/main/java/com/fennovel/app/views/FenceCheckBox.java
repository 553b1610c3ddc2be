/*
 * Draws a CheckBox rotated 45 degrees around its center and shifted by an offset taken from the
 * size of the common_item_tri_pressed image and the text size.
 */
package com.fennovel.app.views;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.fennovel.app.R;

public class FenceCheckBox extends CheckBox {

    private float mTextSize;

    private int mHeight;

    private int mWidth;

    private double mDiagonalLength;

    public FenceCheckBox(Context context) {
        super(context);
        initWork(context);
    }

    private void initWork(Context context) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Only the image size is decoded, without loading its pixels; the size goes into
        // opts.outWidth and opts.outHeight.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), R.drawable.common_item_tri_pressed, opts);
        mWidth = opts.outWidth;
        mHeight = opts.outHeight;
        mDiagonalLength = Math.sqrt(mWidth * mWidth + mHeight * mHeight);
    }

    public FenceCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWork(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //获得字体大小
        float textSize = getTextSize();
        // Example: a 40 by 40 image has a diagonal of about 56.6, giving y of about -5; with text
        // size 30, x is about 25, and the final shift is (21, -5).
        float yPosition = -(float) (mDiagonalLength / 8.0 / Math.sqrt(2));
        float xPosition = textSize + yPosition;
        canvas.rotate(45, getMeasuredWidth() / 2, getMeasuredHeight() / 2);
        canvas.translate(xPosition-4, yPosition);
        super.onDraw(canvas);
    }

}
