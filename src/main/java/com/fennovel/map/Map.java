package com.fennovel.map;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.fennovel.map.listener.OnGetAddressCallback;
import com.fennovel.map.listener.OnLocationListener;
import com.fennovel.map.listener.OnMapLoadedCallback;
import com.fennovel.map.listener.OnMapReadyCallback;
import com.fennovel.map.listener.OnMapStatusChangeCallBack;
import com.fennovel.map.listener.OnMarkerClickListener;
import com.fennovel.map.listener.OnPanoramaReadyCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The map. It works in Baidu coordinates (BD-09): markers, circles and lines are kept here and
 * drawn by a plain view (no tiles) that {@link #getMap} puts into the layout. The camera is a
 * centre and a zoom level (3..21); screen and map coordinates are related by Web Mercator with
 * 256-pixel tiles. All methods are for the main thread; callbacks arrive on it.
 */
public class Map {
    /**
     * Every camera change is clamped to this range.
     */
    public static final float MIN_ZOOM = 3f;
    public static final float MAX_ZOOM = 21f;
    private static final float DEFAULT_ZOOM = 15f;
    /** Zoom used when fitting a single point (or points that all coincide). */
    private static final float SINGLE_POINT_ZOOM = 16f;
    /** Radius of the LBS accuracy circle drawn by {@link #drawCircle}. */
    private static final double CIRCLE_RADIUS_METERS = 500;
    /** How often the own position is reported while {@link #myLocation()} is on. */
    private static final long LOCATION_INTERVAL_MS = 2000;
    /** A new own position farther than this from the last geocoded one is geocoded again. */
    private static final float ADDRESS_REUSE_METERS = 30f;

    /**
     * Held statically, so it is the application context whenever the platform provides one.
     */
    private static Context sAppContext;

    /** Label of the own-position marker. */
    public String locationString;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MapSurfaceView mView;
    private Context mContext;

    // Default camera: Tian'anmen, like GlobalData's default position.
    private double mCenterLat = 39.915168;
    private double mCenterLng = 116.403875;
    private float mZoom = DEFAULT_ZOOM;

    private final List<MyMarker> mMarkers = new ArrayList<MyMarker>();
    private final List<MyCircleOverlay> mCircles = new ArrayList<MyCircleOverlay>();
    private final List<Overlay> mOverlays = new ArrayList<Overlay>();
    /**
     * A fit requested before the view had a size. onViewSized applies it once.
     */
    private List<MyLatLng> mPendingSpan;

    private boolean mReady;
    private boolean mLoaded;
    private boolean mDestroyed;
    /**
     * Starts true, so myLocation() before the first onResume still starts updates.
     */
    private boolean mResumed = true;
    /**
     * Keeps one start/finish pair per gesture across its many steps.
     */
    private boolean mGestureMoving;

    private OnMapReadyCallback mReadyCallback;
    private OnMapLoadedCallback mLoadedCallback;
    private OnMapStatusChangeCallBack mStatusCallback;
    private OnMarkerClickListener mMarkerClickListener;
    private OnLocationListener mLocationListener;
    private OnPanoramaReadyCallback mPanoramaCallback;

    // Own position.
    private boolean mLocating;
    private boolean mShowPhone;
    private boolean mGeocoding;
    private MyMarker mPhoneMarker;
    private String mPhoneMarkerLabel;
    private Location mLastFix;
    private Location mAddressFix;
    private String mPhoneAddress = "";
    private LocationManager mLocationManager;

    // Street view.
    private View mPanoramaView;
    private PanoramaPanel mPanoramaPanel;

    private final Overlay.OnChangeListener mOverlayListener = new Overlay.OnChangeListener() {
        @Override
        public void onOverlayChanged(Overlay overlay) {
            invalidate();
        }

        @Override
        public void onOverlayRemoved(Overlay overlay) {
            // Keeps the list in step when an overlay removes itself, including the removals
            // clear() triggers.
            mOverlays.remove(overlay);
            invalidate();
        }
    };

    /** Initialises the map layer once per process. */
    public static void init(Context context) {
        // A later call replaces the stored context. null is ignored.
        if (context != null)
            sAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    // ------------------------------------------------------------------ view and life cycle

    /**
     * Creates the map view inside container (added to it when it is a ViewGroup, otherwise put in
     * its place with its id and layout params). onMapReady follows on the main looper.
     *
     * @return the map view, or null without a container
     */
    public View getMap(Activity activity, View container, Bundle savedInstanceState) {
        if (container == null || activity == null)
            return null;
        mContext = activity;
        if (sAppContext == null)
            init(activity);
        mView = new MapSurfaceView(activity, this);
        if (container instanceof ViewGroup) {
            ((ViewGroup) container).addView(mView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            // A non-group placeholder is replaced in its slot, taking its id, visibility and
            // params, so layout rules that reference the id still hold.
            ViewParent parent = container.getParent();
            // Without a parent the map view is only returned, not attached.
            if (parent instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) parent;
                int index = group.indexOfChild(container);
                ViewGroup.LayoutParams params = container.getLayoutParams();
                group.removeViewAt(index);
                mView.setId(container.getId());
                mView.setVisibility(container.getVisibility());
                group.addView(mView, index, params);
            }
        }
        // Posted so onMapReady arrives after getMap returns and the caller has set its callbacks.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed || mView == null)
                    return;
                mReady = true;
                if (mReadyCallback != null)
                    mReadyCallback.onMapReady();
                checkLoaded();
            }
        });
        return mView;
    }

    /** @return true while there is no map view (before getMap, or after onDestroy). */
    public boolean isNull() {
        return mView == null;
    }

    public void onResume() {
        mResumed = true;
        startLocationUpdates();
    }

    public void onPause() {
        mResumed = false;
        stopLocationUpdates();
    }

    public void onDestroy() {
        mDestroyed = true;
        stopLocationUpdates();
        // Drops pending ready, loaded, location and panorama posts. Results that worker threads
        // post later are not removed by this.
        mHandler.removeCallbacksAndMessages(null);
        mView = null;
        mPanoramaView = null;
    }

    /** Called by the map view when it gets a size. */
    void onViewSized() {
        // A fit requested before layout runs now.
        if (mPendingSpan != null && hasSize()) {
            List<MyLatLng> span = mPendingSpan;
            mPendingSpan = null;
            zoomToSpan(span);
        }
        checkLoaded();
    }

    private boolean hasSize() {
        return mView != null && mView.getWidth() > 0 && mView.getHeight() > 0;
    }

    /**
     * Fires onMapLoaded once, whichever of ready and sized comes last.
     */
    private void checkLoaded() {
        if (mLoaded || !mReady || !hasSize())
            return;
        mLoaded = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mLoadedCallback != null && !mDestroyed)
                    mLoadedCallback.onMapLoaded();
            }
        });
    }

    void invalidate() {
        // postInvalidate works from any thread. After onDestroy nothing is redrawn.
        if (mView != null)
            mView.postInvalidate();
    }

    public void setOnMapReadyCallback(final OnMapReadyCallback callback) {
        mReadyCallback = callback;
        // A callback set after the event still gets it once, posted.
        if (mReady && callback != null)
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!mDestroyed)
                        callback.onMapReady();
                }
            });
    }

    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        mLoadedCallback = callback;
        if (mLoaded && callback != null)
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!mDestroyed)
                        callback.onMapLoaded();
                }
            });
    }

    public void setOnMapStatusChangeCallBack(OnMapStatusChangeCallBack callback) {
        mStatusCallback = callback;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    /** The stand-in map draws no zoom buttons of its own, so there is nothing to hide. */
    public void hideZoomControls() {
    }

    // ------------------------------------------------------------------ camera

    public float getZoom() {
        return mZoom;
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public float getMinZoomLevel() {
        return MIN_ZOOM;
    }

    /** Centres the map on p (keeps the zoom); null is ignored. */
    public void location(MyLatLng p) {
        if (p == null)
            return;
        moveCamera(p.latitude, p.longitude, mZoom);
    }

    public void animateCamera(MyCameraUpdate update) {
        animateCamera(update, mZoom);
    }

    /** Applies update and sets the zoom level. */
    public void animateCamera(MyCameraUpdate update, float zoom) {
        if (update == null)
            return;
        // A null target keeps the current centre.
        double lat = update.target != null ? update.target.latitude : mCenterLat;
        double lng = update.target != null ? update.target.longitude : mCenterLng;
        moveCamera(lat, lng, zoom);
    }

    public void setZoom(float zoom) {
        moveCamera(mCenterLat, mCenterLng, zoom);
    }

    public void zoomIn() {
        // Clamped in moveCamera, so zooming in at 21 changes nothing and fires no callbacks.
        setZoom(mZoom + 1);
    }

    public void zoomOut() {
        setZoom(mZoom - 1);
    }

    private void moveCamera(double lat, double lng, float zoom) {
        float z = clampZoom(zoom);
        // Latitude is held within ±85°, just inside the Web Mercator limit (about 85.05°), where y
        // grows without bound.
        double la = Math.max(-85, Math.min(85, lat));
        // With no change, no status callbacks fire.
        if (la == mCenterLat && lng == mCenterLng && z == mZoom)
            return;
        mCenterLat = la;
        mCenterLng = lng;
        mZoom = z;
        invalidate();
        if (mStatusCallback != null) {
            // A programmatic move has no animation, so start, change and finish are reported at
            // once.
            mStatusCallback.onMapStatusChangeStart(new MapChange());
            mStatusCallback.onMapStatusChange(new MapChange());
            mStatusCallback.onMapStatusChangeFinish(new MapChange());
        }
    }

    private static float clampZoom(float zoom) {
        // NaN would break every later projection, so it falls back to the default zoom.
        if (Float.isNaN(zoom))
            return DEFAULT_ZOOM;
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    /** Gesture start (from the map view). */
    void gestureStart() {
        // Repeated starts during one gesture report only once.
        if (mGestureMoving)
            return;
        mGestureMoving = true;
        if (mStatusCallback != null)
            mStatusCallback.onMapStatusChangeStart(new MapChange());
    }

    /** Gesture end (from the map view). */
    void gestureFinish() {
        if (!mGestureMoving)
            return;
        mGestureMoving = false;
        if (mStatusCallback != null)
            mStatusCallback.onMapStatusChangeFinish(new MapChange());
    }

    /** Drags the map by a screen distance (the content moves opposite to dx/dy). */
    void panBy(float dx, float dy) {
        if (!hasSize())
            return;
        // The screen centre shifted by (dx, dy) becomes the new centre. dx = 100 puts the centre
        // 100 px east.
        double[] ll = Mercator.fromScreen(mView.getWidth() / 2.0 + dx, mView.getHeight() / 2.0 + dy,
                mCenterLat, mCenterLng, mZoom, mView.getWidth(), mView.getHeight());
        mCenterLat = Math.max(-85, Math.min(85, ll[0]));
        mCenterLng = ll[1];
        gestureStep();
    }

    /** Scales the map by factor around a screen point that stays put. */
    void zoomBy(float factor, float focusX, float focusY) {
        if (!hasSize() || factor <= 0)
            return;
        int w = mView.getWidth();
        int h = mView.getHeight();
        double[] focus = Mercator.fromScreen(focusX, focusY, mCenterLat, mCenterLng, mZoom, w, h);
        // log2 of the factor: 2 adds one level, 0.5 removes one.
        float z = clampZoom(mZoom + (float) (Math.log(factor) / Math.log(2)));
        // The new centre is where the focus point ends up after zooming, moved back under the finger.
        double world = Mercator.worldSize(z);
        double fx = Mercator.lngToX(focus[1], world);
        double fy = Mercator.latToY(focus[0], world);
        double cx = fx - (focusX - w / 2.0);
        double cy = fy - (focusY - h / 2.0);
        mZoom = z;
        // y is clamped into [0, world] before converting back, then latitude to ±85.
        mCenterLat = Math.max(-85, Math.min(85, Mercator.yToLat(Math.max(0, Math.min(world, cy)), world)));
        mCenterLng = Mercator.xToLng(cx, world);
        // Wraps longitude back into [-180, 180] after any amount of panning.
        while (mCenterLng > 180)
            mCenterLng -= 360;
        while (mCenterLng < -180)
            mCenterLng += 360;
        gestureStep();
    }

    private void gestureStep() {
        invalidate();
        if (mStatusCallback != null)
            mStatusCallback.onMapStatusChange(new MapChange());
    }

    /** @return the projection for the current camera; its mProjection is null until the view has a size. */
    public MyProjection getProjection() {
        if (!hasSize())
            return new MyProjection(null);
        return new MyProjection(new Projection(new LatLng(mCenterLat, mCenterLng), mZoom,
                mView.getWidth(), mView.getHeight()));
    }

    /** @return the visible region (just the centre while the view has no size). */
    public MyLatLngBounds getLatLngBounds() {
        if (!hasSize()) {
            LatLng c = new LatLng(mCenterLat, mCenterLng);
            return new MyLatLngBounds(new LatLngBounds(c, c));
        }
        int w = mView.getWidth();
        int h = mView.getHeight();
        double[] nw = Mercator.fromScreen(0, 0, mCenterLat, mCenterLng, mZoom, w, h);
        double[] se = Mercator.fromScreen(w, h, mCenterLat, mCenterLng, mZoom, w, h);
        // The screen corners give the north-east corner (top latitude, right longitude), then the
        // south-west.
        return new MyLatLngBounds(new LatLngBounds(new LatLng(nw[0], se[1]), new LatLng(se[0], nw[1])));
    }

    /** @return {x, y} screen position of a map point for the current camera. */
    double[] toScreen(double lat, double lng) {
        int w = mView == null ? 0 : mView.getWidth();
        int h = mView == null ? 0 : mView.getHeight();
        return Mercator.toScreen(lat, lng, mCenterLat, mCenterLng, mZoom, w, h);
    }

    double centerLat() {
        return mCenterLat;
    }

    double centerLng() {
        return mCenterLng;
    }

    /**
     * Moves the camera so that every point is visible (with room for the marker icons). Before
     * the view has a size the fit waits for it.
     */
    public void zoomToSpan(List<MyLatLng> points) {
        // Copies the points without nulls. The caller's list is never kept.
        List<MyLatLng> list = new ArrayList<MyLatLng>();
        if (points != null)
            for (MyLatLng p : points)
                if (p != null)
                    list.add(p);
        if (list.isEmpty())
            return;
        if (!hasSize()) {
            // Replaces any earlier pending fit, so only the last one runs.
            mPendingSpan = list;
            return;
        }
        // Spans are measured at zoom 0, where the world is one 256 px tile. Each zoom level
        // doubles them.
        double world0 = Mercator.TILE_SIZE;
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (MyLatLng p : list) {
            double x = Mercator.lngToX(p.longitude, world0);
            double y = Mercator.latToY(p.latitude, world0);
            minX = Math.min(minX, x);
            maxX = Math.max(maxX, x);
            minY = Math.min(minY, y);
            maxY = Math.max(maxY, y);
        }
        float density = mView.getResources().getDisplayMetrics().density;
        double padSide = 40 * density;
        double padTop = 72 * density;
        double padBottom = 24 * density;
        // Max(1, ...) keeps the log finite when the view is smaller than its paddings.
        double availW = Math.max(1, mView.getWidth() - 2 * padSide);
        double availH = Math.max(1, mView.getHeight() - padTop - padBottom);
        double spanX = maxX - minX;
        double spanY = maxY - minY;
        float zoom;
        // All points coincide, so there is no span to fit.
        if (spanX < 1e-9 && spanY < 1e-9) {
            zoom = SINGLE_POINT_ZOOM;
        } else {
            // The zoom at which the span fills the room is log2(avail/span). 800 px of room for a
            // 0.5 px span gives log2(1600) ≈ 10.6.
            double zx = spanX < 1e-9 ? MAX_ZOOM : Math.log(availW / spanX) / Math.log(2);
            double zy = spanY < 1e-9 ? MAX_ZOOM : Math.log(availH / spanY) / Math.log(2);
            zoom = (float) Math.min(zx, zy);
        }
        zoom = clampZoom(zoom);
        double scale = Math.pow(2, zoom);
        double world = Mercator.worldSize(zoom);
        // The box centre in pixels at the chosen zoom. cy is then raised by (72-24)/2 dp (48 px at
        // density 2), so the box sits lower, clear of the taller top padding.
        double cx = (minX + maxX) / 2 * scale;
        // The box sits between the top and bottom paddings, so the centre moves by their difference.
        double cy = (minY + maxY) / 2 * scale - (padTop - padBottom) / 2;
        double lat = Mercator.yToLat(Math.max(0, Math.min(world, cy)), world);
        double lng = Mercator.xToLng(cx, world);
        moveCamera(lat, lng, zoom);
    }

    // ------------------------------------------------------------------ markers and overlays

    /** @return the new marker, or null without options or position. */
    public MyMarker addMarker(MyMarkerOptions options) {
        if (options == null || options.position == null)
            return null;
        Bitmap icon = options.icon != null ? options.icon.getBitmap() : null;
        // Markers without an icon share one drawn red pin.
        MyMarker marker = new MyMarker(this, options.position, icon != null ? icon : defaultPin());
        mMarkers.add(marker);
        invalidate();
        return marker;
    }

    void removeMarker(MyMarker marker) {
        // Redraws only if the marker was in the list.
        if (mMarkers.remove(marker))
            invalidate();
    }

    /** Draws the LBS accuracy circle around p. @return its handle, or null for null p. */
    public MyCircleOverlay drawCircle(MyLatLng p) {
        if (p == null)
            return null;
        MyCircleOverlay circle = new MyCircleOverlay(this, p, CIRCLE_RADIUS_METERS,
                Color.argb(0x40, 0x3A, 0x8D, 0xF5), Color.argb(0xA0, 0x3A, 0x8D, 0xF5));
        mCircles.add(circle);
        invalidate();
        return circle;
    }

    void removeCircle(MyCircleOverlay circle) {
        if (mCircles.remove(circle))
            invalidate();
    }

    /** Adds an SDK overlay (e.g. a polyline) described by options. @return its handle, or null. */
    public MyOverlay addOverlay(MyOverlayOptions options) {
        if (options == null || options.mOverlayOptions == null)
            return null;
        Overlay overlay = options.mOverlayOptions.createOverlay();
        if (overlay == null)
            return null;
        overlay.setOnChangeListener(mOverlayListener);
        mOverlays.add(overlay);
        invalidate();
        return new MyOverlay(overlay);
    }

    /** Removes every marker, circle and overlay (the own-position marker stays). */
    public void clear() {
        mMarkers.clear();
        mCircles.clear();
        // Iterates over a copy, because remove() calls onOverlayRemoved, which edits mOverlays.
        for (Overlay overlay : new ArrayList<Overlay>(mOverlays))
            overlay.remove();
        // Emptied again in case an overlay did not report its removal.
        mOverlays.clear();
        invalidate();
    }

    /** @return the markers, bottom first: own position, ordinary markers, raised markers. */
    List<MyMarker> markersInDrawOrder() {
        List<MyMarker> list = new ArrayList<MyMarker>();
        // The own-position marker comes first, so other markers cover it and take taps before it.
        if (mPhoneMarker != null && mShowPhone)
            list.add(mPhoneMarker);
        for (MyMarker m : mMarkers)
            if (!m.isToTop())
                list.add(m);
        for (MyMarker m : mMarkers)
            if (m.isToTop())
                list.add(m);
        return list;
    }

    List<MyCircleOverlay> circles() {
        return mCircles;
    }

    List<Overlay> overlays() {
        return mOverlays;
    }

    /** Screen rectangle of a marker's icon (bottom centre, or the marker's anchor, on its position). */
    RectF markerRect(MyMarker marker) {
        Bitmap icon = marker.getIconBitmap();
        if (icon == null || marker.getPosition() == null)
            return null;
        double[] s = toScreen(marker.getPosition().latitude, marker.getPosition().longitude);
        float left = (float) (s[0] - icon.getWidth() / 2.0);
        // anchorY is the fraction of the icon height above the position. 1 puts the icon's bottom
        // on the point, 0.5 its centre.
        float top = (float) (s[1] - icon.getHeight() * marker.anchorY);
        return new RectF(left, top, left + icon.getWidth(), top + icon.getHeight());
    }

    /** A tap on the map view: the topmost marker under it goes to the click listener. */
    boolean dispatchTap(float x, float y) {
        List<MyMarker> order = markersInDrawOrder();
        // Searches from the top down, so the marker drawn last wins. Returns true even without a
        // listener.
        for (int i = order.size() - 1; i >= 0; i--) {
            MyMarker marker = order.get(i);
            RectF r = markerRect(marker);
            if (r != null && r.contains(x, y)) {
                if (mMarkerClickListener != null)
                    mMarkerClickListener.onMarkerClick(marker);
                return true;
            }
        }
        return false;
    }

    private Bitmap mDefaultPin;

    private Bitmap defaultPin() {
        if (mDefaultPin == null) {
            float d = density();
            // 20 dp (60 px at density 3), but never under 8 px.
            int size = Math.max(8, (int) (20 * d));
            Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setColor(Color.rgb(0xE5, 0x39, 0x35));
            // The radius is reduced by 1 dp so the antialiased edge stays inside the bitmap.
            c.drawCircle(size / 2f, size / 2f, size / 2f - d, p);
            p.setColor(Color.WHITE);
            c.drawCircle(size / 2f, size / 2f, size / 6f, p);
            mDefaultPin = b;
        }
        return mDefaultPin;
    }

    private float density() {
        // Prefers the view's context, then the activity, then the application's. Uses 1 when none
        // is known.
        Context c = mView != null ? mView.getContext() : mContext != null ? mContext : sAppContext;
        return c == null ? 1f : c.getResources().getDisplayMetrics().density;
    }

    // ------------------------------------------------------------------ own position

    public void setOnLocationListener(OnLocationListener listener) {
        mLocationListener = listener;
    }

    /** Shows (or hides) the own-position marker once a position is known. */
    public void setIsShowPhone(boolean show) {
        // Changes only the drawing. Locating itself is started by myLocation.
        mShowPhone = show;
        invalidate();
    }

    /**
     * Starts locating the phone: while the host is resumed, the newest platform position is
     * reported to the OnLocationListener every {@value #LOCATION_INTERVAL_MS} ms.
     */
    public void myLocation() {
        // Stays on. onPause stops the updates and onResume restarts them.
        mLocating = true;
        startLocationUpdates();
    }

    private final LocationListener mPlatformListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location != null)
                onFix(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final Runnable mLocationTick = new Runnable() {
        @Override
        public void run() {
            if (!mLocating || !mResumed || mDestroyed)
                return;
            Location fix = mLastFix;
            if (mLocationManager != null) {
                Location last = MyLocation.lastKnown(mLocationManager);
                // Uses the newer of the last reported fix and the platform's last-known one. The
                // fix is reported on every tick, even when unchanged.
                if (last != null && (fix == null || last.getTime() > fix.getTime()))
                    fix = last;
            }
            if (fix != null)
                onFix(fix);
            // Reschedules itself until stopLocationUpdates removes it.
            mHandler.postDelayed(this, LOCATION_INTERVAL_MS);
        }
    };

    private void startLocationUpdates() {
        if (!mLocating || !mResumed || mDestroyed)
            return;
        if (mLocationManager == null) {
            Context c = sAppContext != null ? sAppContext : mContext;
            mLocationManager = MyLocation.locationManager(c);
        }
        if (mLocationManager != null) {
            String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
            for (String provider : providers) {
                try {
                    // Only providers enabled at this moment are asked. A provider enabled later is
                    // picked up on the next start.
                    if (mLocationManager.isProviderEnabled(provider))
                        mLocationManager.requestLocationUpdates(provider, LOCATION_INTERVAL_MS, 0,
                                mPlatformListener, Looper.getMainLooper());
                } catch (RuntimeException e) {
                    // No permission or no such provider: the last-known positions still count.
                }
            }
        }
        // Removed first, so repeated starts (myLocation plus onResume) keep a single tick running.
        mHandler.removeCallbacks(mLocationTick);
        mHandler.post(mLocationTick);
    }

    private void stopLocationUpdates() {
        mHandler.removeCallbacks(mLocationTick);
        if (mLocationManager != null) {
            try {
                mLocationManager.removeUpdates(mPlatformListener);
            } catch (RuntimeException e) {
                // Nothing registered.
            }
        }
    }

    /** A platform position: moves the own marker and reports it (after geocoding a new place). */
    private void onFix(final Location fix) {
        // An older fix still moves the marker but does not replace mLastFix.
        if (mLastFix == null || fix.getTime() >= mLastFix.getTime())
            mLastFix = fix;
        final MyLatLng point = MyLocation.toMapPoint(fix);
        updatePhoneMarker(point);
        // Within 30 m of the last geocoded fix, the stored address is reused without a new lookup.
        if (mAddressFix != null && mAddressFix.distanceTo(fix) < ADDRESS_REUSE_METERS) {
            report(point, mPhoneAddress);
            return;
        }
        // One lookup at a time. Fixes that arrive meanwhile move the marker but are not reported.
        if (mGeocoding)
            return;
        mGeocoding = true;
        final Context c = sAppContext != null ? sAppContext : mContext;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Platform fixes are WGS-84, which is what Geo expects.
                final String address = Geo.reverse(c, fix.getLatitude(), fix.getLongitude());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mGeocoding = false;
                        // Runs on the main thread. An empty address is stored too and reused
                        // within 30 m.
                        mAddressFix = fix;
                        mPhoneAddress = address;
                        if (!mDestroyed)
                            report(point, address);
                    }
                });
            }
        }, "Map-geocode").start();
    }

    private void report(MyLatLng point, String address) {
        // Each report gets its own object carrying the address.
        MyLatLng copy = new MyLatLng(point.latitude, point.longitude);
        copy.address = address;
        if (mLocationListener != null)
            mLocationListener.onLocationResult(copy, address);
    }

    private void updatePhoneMarker(MyLatLng point) {
        String label = locationString == null ? "" : locationString;
        // The icon contains the label, so a new label rebuilds the marker. Otherwise only its
        // position moves.
        if (mPhoneMarker == null || !label.equals(mPhoneMarkerLabel)) {
            mPhoneMarkerLabel = label;
            PhoneIcon icon = PhoneIcon.create(label, density());
            mPhoneMarker = new MyMarker(this, point, icon.bitmap);
            mPhoneMarker.anchorY = icon.anchorY;
            Bundle extra = new Bundle();
            extra.putString("marker", "1");
            mPhoneMarker.setExtraInfo(extra);
        } else {
            mPhoneMarker.setPosition(point);
        }
        invalidate();
    }

    // ------------------------------------------------------------------ address

    /**
     * Reverse-geocodes p (map coordinates) with the platform Geocoder on a worker thread; the
     * callback gets the address on the main thread, "" when none was found. Works without getMap.
     */
    public void getAddress(Context context, MyLatLng p, final OnGetAddressCallback callback) {
        if (callback == null)
            return;
        // Uses the caller's application context when it has one, otherwise the context from init.
        final Context c = context != null ? context.getApplicationContext() != null
                ? context.getApplicationContext() : context : sAppContext;
        if (p == null) {
            // A null point still gets an answer, posted like a real result.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onGetAddress("");
                }
            });
            return;
        }
        // The map works in BD-09, but the Geocoder expects WGS-84.
        final double[] wgs = CoordConverter.bd09ToWgs84(p.latitude, p.longitude);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String address = Geo.reverse(c, wgs[0], wgs[1]);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onGetAddress(address);
                    }
                });
            }
        }, "Map-address").start();
    }

    // ------------------------------------------------------------------ street view

    /** Remembers the view that shows street view (R.id.panorama_view). */
    public void initPanorama(Activity activity, View panoramaView, Bundle savedInstanceState) {
        mPanoramaView = panoramaView;
        // The panel is created once per view and sized by its density.
        if (panoramaView != null)
            mPanoramaPanel = new PanoramaPanel(panoramaView.getResources().getDisplayMetrics().density);
    }

    public void setOnPanoramaReadyCallback(OnPanoramaReadyCallback callback) {
        mPanoramaCallback = callback;
    }

    /** @return true when a street-view view was given (the stand-in panel can show any point). */
    public boolean isHavePanorama(MyLatLng p) {
        return p != null && mPanoramaView != null && !mDestroyed;
    }

    /** Puts the street-view panel into the panorama view and shows it. */
    public void showPanoramaView() {
        if (mPanoramaView == null)
            return;
        // The same panel is reused for every point.
        if (mPanoramaView.getBackground() != mPanoramaPanel)
            mPanoramaView.setBackground(mPanoramaPanel);
        mPanoramaView.setVisibility(View.VISIBLE);
    }

    /** Shows the point (longitude first) on the street-view panel; then the ready callbacks fire. */
    public void showPanorama(final double longitude, final double latitude) {
        if (mPanoramaView == null || mPanoramaPanel == null) {
            // Errors are posted too, so every callback comes after this method returns.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mPanoramaCallback != null)
                        mPanoramaCallback.onLoadPanoramaError("no panorama view");
                }
            });
            return;
        }
        if (mPanoramaView.getBackground() != mPanoramaPanel)
            mPanoramaView.setBackground(mPanoramaPanel);
        mPanoramaPanel.setPoint(latitude, longitude);
        mPanoramaView.invalidate();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPanoramaCallback == null || mDestroyed)
                    return;
                mPanoramaCallback.onLoadPanoramaBegin();
                // Passes "lat,lng" with 6 decimals. Locale.US keeps the decimal point a dot, e.g.
                // "39.915168,116.403875".
                mPanoramaCallback.onLoadPanoramaEnd(String.format(java.util.Locale.US, "%.6f,%.6f", latitude, longitude));
            }
        });
    }
}
