/*
 * Renders the own-position icon: a blue dot inside a white ring, with an optional label in a
 * grey-edged rounded white box above it, all scaled by screen density. Create works out the bitmap
 * size, draws the box and the dot, and stores the dot's centre as a fraction of the bitmap height.
 */
package com.fennovel.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/** Icon of the own-position marker: a blue dot, with its label in a white box above it. */
final class PhoneIcon {
    final Bitmap bitmap;
    /** Fraction of the height above the dot's centre. */
    final float anchorY;

    private PhoneIcon(Bitmap bitmap, float anchorY) {
        this.bitmap = bitmap;
        this.anchorY = anchorY;
    }

    static PhoneIcon create(String label, float density) {
        float d = density <= 0 ? 1f : density;
        float dot = 7 * d;
        float ring = 2.5f * d;
        float r = dot + ring;
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setColor(Color.rgb(0x33, 0x33, 0x33));
        text.setTextSize(12 * d);
        float pad = 5 * d;
        boolean hasLabel = label != null && label.length() > 0;
        float textW = hasLabel ? text.measureText(label) : 0;
        float boxW = hasLabel ? textW + 2 * pad : 0;
        float boxH = hasLabel ? 12 * d + 2 * pad : 0;
        float gap = hasLabel ? 3 * d : 0;
        // Two extra pixels keep antialiased edges inside the bitmap; at density 1 with no label, r
        // is 9.5, so w and h are ceil(19) + 2 = 21.
        int w = (int) Math.ceil(Math.max(2 * r, boxW)) + 2;
        int h = (int) Math.ceil(boxH + gap + 2 * r) + 2;
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (hasLabel) {
            RectF box = new RectF((w - boxW) / 2, 0, (w + boxW) / 2, boxH);
            p.setColor(Color.WHITE);
            c.drawRoundRect(box, 4 * d, 4 * d, p);
            p.setStyle(Paint.Style.STROKE);
            p.setColor(Color.rgb(0xBB, 0xBB, 0xBB));
            c.drawRoundRect(box, 4 * d, 4 * d, p);
            p.setStyle(Paint.Style.FILL);
            c.drawText(label, (w - textW) / 2, box.bottom - pad - text.descent() / 2, text);
        }
        float cy = boxH + gap + r;
        p.setColor(Color.WHITE);
        c.drawCircle(w / 2f, cy, r, p);
        p.setColor(Color.rgb(0x2F, 0x80, 0xED));
        c.drawCircle(w / 2f, cy, dot, p);
        // At density 1 with no label, cy is 9.5 and h is 21, so anchorY is about 0.45.
        return new PhoneIcon(b, cy / h);
    }
}
