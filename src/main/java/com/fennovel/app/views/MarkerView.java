package com.fennovel.app.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.ImageHelper;

/**
 * A device marker for the map, turned into a bitmap by MyBitmapDescriptor: a label bubble
 * (setMarkerContent) above the device icon (setIcon), which is turned to the heading
 * (setDegree). The static status icons (offline grey, static red, online green arrows) are made
 * by the first constructor call.
 */
public class MarkerView extends LinearLayout {

    /**
     * Shared by all markers and made once, sized by the density of the first context. They are
     * never recycled.
     */
    public static Bitmap mOffineDevice;
    public static Bitmap mStaticDevice;
    public static Bitmap mOnlineDevice;

    private final TextView mLabel;
    private final ImageView mIconView;
    private Bitmap mIcon;
    private int mDegree;

    public MarkerView(Context context) {
        super(context);
        initStatusIcons(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        float density = getResources().getDisplayMetrics().density;

        mLabel = new TextView(context);
        mLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // Not setSingleLine: its horizontal scrolling centres the text only in onPreDraw, which a
        // view drawn into a bitmap off the window never gets, so the label would stay empty.
        mLabel.setMaxLines(1);
        mLabel.setGravity(Gravity.CENTER);
        int pad = (int) (4 * density);
        mLabel.setPadding(pad * 2, pad, pad * 2, pad);
        mLabel.setVisibility(GONE);
        addView(mLabel, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mIconView = new ImageView(context);
        addView(mIconView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * mOnlineDevice is assigned last, so when it is non-null all three icons exist.
     */
    private static synchronized void initStatusIcons(Context context) {
        if (mOnlineDevice != null) {
            return;
        }
        // Density 3 gives 84 px icons.
        int size = (int) (28 * context.getResources().getDisplayMetrics().density);
        mOffineDevice = arrowIcon(size, ContextCompat.getColor(context, R.color.common_color_919191));
        mStaticDevice = arrowIcon(size, ContextCompat.getColor(context, R.color.common_color_ff4151));
        mOnlineDevice = arrowIcon(size, ContextCompat.getColor(context, R.color.common_color_56c332));
    }

    /** A filled circle with a white arrow pointing up (north). */
    private static Bitmap arrowIcon(int size, int color) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        float r = size / 2f;
        // The radius is one less than half the size so the anti-aliased edge stays inside the
        // bitmap.
        canvas.drawCircle(r, r, r - 1, paint);
        paint.setColor(0xFFFFFFFF);
        Path arrow = new Path();
        // The points are fractions of the size: tip at 18% from the top, wings at 78%, tail notch
        // at 64%.
        arrow.moveTo(r, size * 0.18f);
        arrow.lineTo(size * 0.74f, size * 0.78f);
        arrow.lineTo(r, size * 0.64f);
        arrow.lineTo(size * 0.26f, size * 0.78f);
        arrow.close();
        canvas.drawPath(arrow, paint);
        return bitmap;
    }

    public void setIcon(Bitmap icon) {
        // Null is ignored, keeping the current icon.
        if (icon != null) {
            mIcon = icon;
            updateIcon();
        }
    }

    /** Uses the cached image of url; keeps the current icon when there is none. */
    public void setIcon(String url) {
        if (url == null || url.isEmpty()) {
            return;
        }
        Bitmap bitmap = null;
        try {
            // Runtime errors and a null result both leave the current icon, since setIcon(Bitmap)
            // ignores null.
            bitmap = new ImageHelper(getContext()).getBitmap(url);
        } catch (RuntimeException e) {
            // No image: the status icon stays.
        }
        setIcon(bitmap);
    }

    public void setDegree(int degree) {
        mDegree = degree;
        // The degree is stored even without an icon and applied once one is set.
        updateIcon();
    }

    public void setMarkerContent(String title, int backgroundRes, int textColorRes) {
        mLabel.setText(title == null ? "" : title);
        // 0 keeps the current background or text colour.
        if (backgroundRes != 0) {
            mLabel.setBackgroundResource(backgroundRes);
        }
        if (textColorRes != 0) {
            mLabel.setTextColor(ContextCompat.getColor(getContext(), textColorRes));
        }
        // A null or empty title hides the bubble, leaving only the icon.
        mLabel.setVisibility(title == null || title.isEmpty() ? GONE : VISIBLE);
    }

    private void updateIcon() {
        if (mIcon == null) {
            return;
        }
        // Multiples of 360, including negatives such as -360, show the bitmap as is with no copy.
        if (mDegree % 360 == 0) {
            mIconView.setImageBitmap(mIcon);
            return;
        }
        Matrix matrix = new Matrix();
        // Any other angle builds a new, filtered bitmap each call, turned about its centre. The
        // bounds grow: 45 degrees on an 84 px icon gives about 119 px square.
        matrix.postRotate(mDegree, mIcon.getWidth() / 2f, mIcon.getHeight() / 2f);
        mIconView.setImageBitmap(Bitmap.createBitmap(mIcon, 0, 0, mIcon.getWidth(), mIcon.getHeight(), matrix, true));
    }
}
