package com.fennovel.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/** A marker icon: a snapshot of a view (like Baidu's BitmapDescriptorFactory.fromView). */
public class MyBitmapDescriptor {
    /**
     * Taken once in the constructor; later changes to the view do not show in the icon.
     */
    private final Bitmap mBitmap;

    /** Measures the view at its natural size, lays it out and draws it into a bitmap. */
    public MyBitmapDescriptor(View view) {
        mBitmap = render(view);
    }

    /** @return the icon, or null when the view had no size. */
    public Bitmap getBitmap() {
        return mBitmap;
    }

    private static Bitmap render(View view) {
        if (view == null)
            return null;
        // UNSPECIFIED lets the view take the size it asks for; a view that only fills its parent
        // measures 0 and gives no icon.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        int w = view.getMeasuredWidth();
        int h = view.getMeasuredHeight();
        if (w <= 0 || h <= 0)
            return null;
        // The view needs a layout before it can be drawn.
        view.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
