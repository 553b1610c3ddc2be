/*
 * Lays out the map controls in a FrameLayout. A vertical column at the bottom right holds the
 * street-view toggle, hidden at first, above the zoom-in and zoom-out buttons, and the locate
 * button sits alone at the bottom left. Zoom clicks go to the attached Map, while locate and
 * street-view clicks go to callbacks that callers set. Every callback and map reference is
 * null-checked, so clicks before setup do nothing. The zoom buttons refresh only after their own
 * clicks, in the constructor, and on setMap, so zoom changes made elsewhere need a call to
 * controlZoom.
 */
package com.fennovel.app.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fennovel.app.R;
import com.fennovel.map.Map;

/**
 * The buttons over a map: zoom in / zoom out and the street-view toggle on the right, "locate"
 * on the left, all kept at the bottom of the view's padding (callers re-pad it to stay above the
 * bottom panel). The zoom buttons are disabled at the map's zoom limits (controlZoom()).
 */
public class MapControlView extends FrameLayout {

    /**
     * These values are pixels, not dp, and are read only in the constructor. Changing them affects
     * only views built afterwards. The top padding is a fixed 6 px.
     */
    public static int DEFAULTPADDING = 20;
    public static int DEFAULTPADDINGBOTTOM = 60;

    public interface LocationCallback {
        void location();
    }

    public interface PanoramaCallback {
        void openPanorama();

        void closePanorama();
    }

    private Map mMap;
    private final LinearLayout mRightColumn;
    private final TextView mZoomIn;
    private final TextView mZoomOut;
    private final TextView mLocate;
    private final ToggleButton mPanorama;
    private LocationCallback mLocationCallback;
    private PanoramaCallback mPanoramaCallback;

    public MapControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        int size = (int) (40 * density);
        int gap = (int) (8 * density);
        setPadding(DEFAULTPADDING, 6, DEFAULTPADDING, DEFAULTPADDINGBOTTOM);

        mRightColumn = new LinearLayout(context);
        mRightColumn.setOrientation(LinearLayout.VERTICAL);
        addView(mRightColumn, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.RIGHT));

        mPanorama = new ToggleButton(context);
        String street = context.getString(R.string.views_panorama);
        mPanorama.setText(street);
        mPanorama.setTextOn(street);
        mPanorama.setTextOff(street);
        mPanorama.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        mPanorama.setPadding(0, 0, 0, 0); // the word fits the square button
        mPanorama.setAllCaps(false);
        // Starts hidden. setMap(map, false) can only hide it again, so showing it is left to
        // callers through getPanoramaControl.
        mPanorama.setVisibility(GONE);
        mPanorama.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPanoramaCallback == null) {
                    return;
                }
                // A ToggleButton flips its checked state before the click listener runs, so
                // isChecked already reports the new state: checked opens street view, unchecked
                // closes it.
                if (mPanorama.isChecked()) {
                    mPanoramaCallback.openPanorama();
                } else {
                    mPanoramaCallback.closePanorama();
                }
            }
        });
        LinearLayout.LayoutParams panoramaLp = new LinearLayout.LayoutParams(size, size);
        panoramaLp.bottomMargin = gap;
        mRightColumn.addView(mPanorama, panoramaLp);

        mZoomIn = newButton(context, "+");
        mZoomIn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMap != null) {
                    mMap.zoomIn();
                }
                // Re-reads the zoom after the call, so reaching a limit disables that button.
                controlZoom();
            }
        });
        mRightColumn.addView(mZoomIn, new LinearLayout.LayoutParams(size, size));

        mZoomOut = newButton(context, "\u2212");
        mZoomOut.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMap != null) {
                    mMap.zoomOut();
                }
                controlZoom();
            }
        });
        LinearLayout.LayoutParams zoomOutLp = new LinearLayout.LayoutParams(size, size);
        zoomOutLp.topMargin = 1;
        mRightColumn.addView(mZoomOut, zoomOutLp);

        mLocate = newButton(context, "\u25CE");
        mLocate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLocationCallback != null) {
                    mLocationCallback.location();
                }
            }
        });
        addView(mLocate, new LayoutParams(size, size, Gravity.BOTTOM | Gravity.LEFT));
        // Runs before any map is attached, so both zoom buttons start disabled and dimmed to 0.4
        // alpha.
        controlZoom();
    }

    private TextView newButton(Context context, String text) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        button.setTextColor(ContextCompat.getColor(context, R.color.common_color_5d5d5d));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(ContextCompat.getColor(context, R.color.common_white));
        bg.setCornerRadius(4 * getResources().getDisplayMetrics().density);
        // The border width is 1 px at every density.
        bg.setStroke(1, ContextCompat.getColor(context, R.color.common_color_bcbcbc));
        button.setBackground(bg);
        return button;
    }

    /** Street view is skipped from Android 8 (API 26) on. */
    public static boolean isOreo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public void setMap(Map map) {
        mMap = map;
        controlZoom();
    }

    /** Attaches the map (null allowed); showPanorama false also hides the street-view toggle. */
    public void setMap(Map map, boolean showPanorama) {
        // Passing true leaves the toggle's visibility unchanged instead of showing it.
        if (!showPanorama) {
            mPanorama.setVisibility(GONE);
        }
        setMap(map);
    }

    /** Enables the zoom buttons by the map's zoom: off at the limits and without a map. */
    public void controlZoom() {
        // Both zoom buttons are disabled when no map is attached or when mMap.isNull() returns
        // true.
        if (mMap == null || mMap.isNull()) {
            mZoomIn.setEnabled(false);
            mZoomOut.setEnabled(false);
        } else {
            float zoom = mMap.getZoom();
            // The comparisons are strict, so at a limit the button for that direction is off. With
            // a minimum of 3, a maximum of 19 and zoom 19, zoom-in is disabled and zoom-out stays
            // enabled.
            mZoomIn.setEnabled(zoom < mMap.getMaxZoomLevel());
            mZoomOut.setEnabled(zoom > mMap.getMinZoomLevel());
        }
        // The alpha follows the enabled state because the plain GradientDrawable background does
        // not change its look when the button is disabled.
        mZoomIn.setAlpha(mZoomIn.isEnabled() ? 1f : 0.4f);
        mZoomOut.setAlpha(mZoomOut.isEnabled() ? 1f : 0.4f);
    }

    /**
     * Lets callers check, uncheck or show the toggle. setChecked called from code does not go
     * through the click listener, so it calls neither panorama callback.
     */
    public CompoundButton getPanoramaControl() {
        return mPanorama;
    }

    public void setLocationCallback(LocationCallback callback) {
        mLocationCallback = callback;
    }

    public void setPanoramaCallback(PanoramaCallback callback) {
        mPanoramaCallback = callback;
    }

    /** Height of the tallest button column, in px. */
    public int getChildViewTotalHeight() {
        // Before the first layout the measured height is 0, so both the column and the locate
        // button are measured at their natural size. After layout, the measurements from layout
        // are used. The hidden toggle is GONE and is left out of the column's height.
        if (mRightColumn.getMeasuredHeight() == 0) {
            int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            mRightColumn.measure(spec, spec);
            mLocate.measure(spec, spec);
        }
        // With 40 dp buttons at density 2 and the toggle hidden, the column is 80 + 1 + 80 = 161
        // px and the locate button is 80 px, so the result is 161. With the toggle shown, the
        // column grows by 80 + 16 to 257 px.
        return Math.max(mRightColumn.getMeasuredHeight(), mLocate.getMeasuredHeight());
    }
}
