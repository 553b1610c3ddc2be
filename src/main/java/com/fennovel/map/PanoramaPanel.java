/*
 * Draws a vertical blue-to-grey gradient filling the drawable's bounds, with a bold white title
 * and, below it, the coordinates last given to setPoint, both centred horizontally. setPoint
 * formats the point once and asks for a redraw. Draw rebuilds the gradient only when the height of
 * the bounds changes, and alpha and colour filters affect only the background paint.
 */
package com.fennovel.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import java.util.Locale;

/** The stand-in street view: a plain panel naming the point shown. */
final class PanoramaPanel extends Drawable {
    private final Paint mBg = new Paint();
    private final Paint mTitle = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mText = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Empty until setPoint is called, so the second text line draws nothing at first.
     */
    private String mPoint = "";
    private int mLastHeight = -1;

    PanoramaPanel(float density) {
        mTitle.setColor(Color.WHITE);
        mTitle.setTextSize(18 * density);
        mTitle.setFakeBoldText(true);
        mTitle.setTextAlign(Paint.Align.CENTER);
        mText.setColor(Color.rgb(0xE0, 0xE6, 0xEE));
        mText.setTextSize(14 * density);
        mText.setTextAlign(Paint.Align.CENTER);
    }

    void setPoint(double latitude, double longitude) {
        // Locale.US keeps a dot as the decimal separator with six decimals, so 39.9 becomes
        // 39.900000.
        mPoint = String.format(Locale.US, "%.6f, %.6f", latitude, longitude);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect r = getBounds();
        // The gradient runs from the top to the bottom of the bounds, so it is rebuilt only when
        // the height changes; the initial -1 forces a build on the first draw.
        if (r.height() != mLastHeight) {
            mLastHeight = r.height();
            mBg.setShader(new LinearGradient(0, r.top, 0, r.bottom, Color.rgb(0x7F, 0xA8, 0xD6),
                    Color.rgb(0x5E, 0x6E, 0x80), Shader.TileMode.CLAMP));
        }
        canvas.drawRect(r, mBg);
        float cx = r.exactCenterX();
        float cy = r.exactCenterY();
        // Both offsets use the body text size: the title sits 0.6 of it above the centre and the
        // coordinates 1.2 of it below.
        canvas.drawText("Street view", cx, cy - mText.getTextSize() * 0.6f, mTitle);
        canvas.drawText(mPoint, cx, cy + mText.getTextSize() * 1.2f, mText);
    }

    @Override
    public void setAlpha(int alpha) {
        mBg.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mBg.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }
}
