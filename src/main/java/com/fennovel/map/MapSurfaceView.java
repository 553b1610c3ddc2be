/*
 * Draws a map-like surface for a Map and sends touch gestures back to it. Each frame paints the
 * background, a grid aligned to tile edges, circles, polylines and then markers, so later layers
 * cover earlier ones. Positions come from the Map's centre and zoom through Mercator and
 * Map.toScreen. Every touch event goes to both the scale detector and the gesture detector; pans
 * and pinches call gestureStart before changing the camera, and gestureFinish is called on lift or
 * cancel.
 */
package com.fennovel.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * The view of a {@link Map}: a plain light background with a faint tile grid, then circles,
 * polylines and markers. Drag pans, pinch zooms, double tap zooms in, a tap on a marker goes to
 * the marker click listener.
 */
@SuppressLint("ViewConstructor")
public class MapSurfaceView extends View {
    private static final int BACKGROUND = Color.rgb(0xF2, 0xEF, 0xE9);
    private static final int GRID = Color.rgb(0xE3, 0xDF, 0xD6);

    private final Map mMap;
    private final Paint mGridPaint = new Paint();
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Path mPath = new Path();
    private final GestureDetector mGestures;
    private final ScaleGestureDetector mScale;

    MapSurfaceView(Context context, Map map) {
        super(context);
        mMap = map;
        // Stroke widths are scaled by screen density so they look the same across screens; the
        // grid line stays at least one pixel wide.
        float d = getResources().getDisplayMetrics().density;
        mGridPaint.setColor(GRID);
        mGridPaint.setStrokeWidth(Math.max(1f, d));
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeWidth(1.5f * d);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeCap(Paint.Cap.ROUND);
        mLinePaint.setStrokeJoin(Paint.Join.ROUND);
        setClickable(true);
        mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true here makes GestureDetector keep sending scroll, tap and
                // double-tap events for this touch sequence.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // While a pinch is in progress, scroll events are consumed without panning, so a
                // two-finger move only zooms.
                if (mScale.isInProgress())
                    return true;
                mMap.gestureStart();
                // dx and dy are the previous position minus the current one, so a finger moving
                // left gives a positive dx.
                mMap.panBy(dx, dy);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A confirmed single tap is never reported for a tap that becomes a double tap;
                // the result of dispatchTap tells the detector whether the tap was handled.
                return mMap.dispatchTap(e.getX(), e.getY());
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                mMap.gestureStart();
                // Start and finish wrap this zoom so it counts as a complete gesture on its own.
                mMap.zoomBy(2f, e.getX(), e.getY());
                mMap.gestureFinish();
                return true;
            }
        });
        mScale = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                mMap.gestureStart();
                // The scale factor is the ratio of the current finger span to the previous one,
                // for example 1.1 after a 10% spread, and it is applied on every event around the
                // fingers' midpoint.
                mMap.zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The Map is told only once the view has a real size.
        if (w > 0 && h > 0)
            mMap.onViewSized();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector runs first so that isInProgress is already current when onScroll
        // fires.
        mScale.onTouchEvent(event);
        mGestures.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
            mMap.gestureFinish();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // The background is painted before the size check, so an empty view is still cleared.
        canvas.drawColor(BACKGROUND);
        if (w <= 0 || h <= 0)
            return;
        drawGrid(canvas, w, h);
        drawCircles(canvas);
        drawLines(canvas);
        drawMarkers(canvas);
    }

    private void drawGrid(Canvas canvas, int w, int h) {
        float zoom = mMap.getZoom();
        // The grid spacing grows with the fractional part of the zoom and drops back at each whole
        // zoom level; at zoom 3.5 it is TILE_SIZE times about 1.41.
        double tile = Mercator.TILE_SIZE * Math.pow(2, zoom - Math.floor(zoom));
        double world = Mercator.worldSize(zoom);
        double left = Mercator.lngToX(mMap.centerLng(), world) - w / 2.0;
        double top = Mercator.latToY(mMap.centerLat(), world) - h / 2.0;
        // The double modulo keeps the offset in (-tile, 0] even when left is negative: with left
        // -30 and tile 256, x0 is -226, so a line falls at x 30, which is world x 0.
        double x0 = -(((left % tile) + tile) % tile);
        double y0 = -(((top % tile) + tile) % tile);
        for (double x = x0; x <= w; x += tile)
            canvas.drawLine((float) x, 0, (float) x, h, mGridPaint);
        for (double y = y0; y <= h; y += tile)
            canvas.drawLine(0, (float) y, w, (float) y, mGridPaint);
    }

    private void drawCircles(Canvas canvas) {
        // The list is iterated over a copy so that changes made during drawing cannot break the
        // loop.
        for (MyCircleOverlay circle : new ArrayList<MyCircleOverlay>(mMap.circles())) {
            double[] s = mMap.toScreen(circle.center.latitude, circle.center.longitude);
            // Meters divided by meters per pixel at the circle's latitude gives the radius in
            // pixels; for example, 500 m at 2 m/px gives 250 px.
            float r = (float) (circle.radiusMeters / Mercator.metersPerPixel(circle.center.latitude, mMap.getZoom()));
            mFillPaint.setColor(circle.fillColor);
            mStrokePaint.setColor(circle.strokeColor);
            // The fill is drawn before the stroke so the outline stays on top.
            canvas.drawCircle((float) s[0], (float) s[1], r, mFillPaint);
            canvas.drawCircle((float) s[0], (float) s[1], r, mStrokePaint);
        }
    }

    private void drawLines(Canvas canvas) {
        for (Overlay overlay : new ArrayList<Overlay>(mMap.overlays())) {
            if (!(overlay instanceof Polyline))
                continue;
            Polyline line = (Polyline) overlay;
            List<LatLng> points = line.getPoints();
            if (points.size() < 2)
                continue;
            // One shared Path is reused and reset for each line.
            mPath.reset();
            for (int i = 0; i < points.size(); i++) {
                LatLng p = points.get(i);
                double[] s = mMap.toScreen(p.latitude, p.longitude);
                if (i == 0)
                    mPath.moveTo((float) s[0], (float) s[1]);
                else
                    mPath.lineTo((float) s[0], (float) s[1]);
            }
            mLinePaint.setColor(line.getColor());
            mLinePaint.setStrokeWidth(line.getWidth());
            canvas.drawPath(mPath, mLinePaint);
        }
    }

    private void drawMarkers(Canvas canvas) {
        for (MyMarker marker : mMap.markersInDrawOrder()) {
            Bitmap icon = marker.getIconBitmap();
            RectF r = mMap.markerRect(marker);
            if (icon == null || r == null || icon.isRecycled())
                continue;
            if (r.right < 0 || r.left > getWidth() || r.bottom < 0 || r.top > getHeight())
                continue;
            // Marker alpha in 0 to 1 becomes a paint alpha in 0 to 255; 0.5 rounds to 128.
            mBitmapPaint.setAlpha(Math.round(marker.getAlpha() * 255));
            // The bitmap is drawn at its own pixel size from the rectangle's top-left corner.
            canvas.drawBitmap(icon, r.left, r.top, mBitmapPaint);
        }
    }
}
