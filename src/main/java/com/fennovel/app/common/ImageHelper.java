package com.fennovel.app.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Image loading through Universal-Image-Loader. The first ImageHelper made initialises the loader
 * (memory cache, and a disk cache in the app's cache dir that SettingActivity measures and clears).
 */
public class ImageHelper {

    /** How long getBitmap may hold the main thread for a download. */
    private static final long MAIN_THREAD_WAIT_MS = 2000;

    /**
     * A single thread runs the main-thread downloads one at a time, so a slow URL delays the next
     * caller's wait too.
     */
    private static final ExecutorService sSyncLoader = Executors.newSingleThreadExecutor();
    /** URLs that failed to load: the main thread does not wait for them again. */
    private static final Set<String> sFailed = Collections.synchronizedSet(new HashSet<String>());

    private final ImageLoader mLoader;
    private final DisplayImageOptions mOptions;

    public ImageHelper(Context context) {
        // The loader must be initialised before mLoader is used by displayImage or loadImageSync.
        init(context);
        mLoader = ImageLoader.getInstance();
        mOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
    }

    /** Initialises the image loader once per process. */
    public static synchronized void init(Context context) {
        // The first caller's configuration wins; later calls leave the loader as it is. The
        // application context is passed so no activity is held by the loader.
        if (!ImageLoader.getInstance().isInited()) {
            // 4 MB in memory and 50 MB on disk, with up to 3 loader threads. Only one size per URL
            // is kept in memory, which is why getBitmap takes the first cached bitmap.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                    .threadPoolSize(3)
                    .denyCacheImageMultipleSizesInMemory()
                    .memoryCacheSize(4 * 1024 * 1024)
                    .diskCacheSize(50 * 1024 * 1024)
                    .build();
            ImageLoader.getInstance().init(config);
        }
    }

    /** Loads the image into the view in the background, with memory and disk caching. */
    public void loadImage(String url, ImageView imageView) {
        mLoader.displayImage(url, imageView, mOptions);
    }

    /** Loads the image into the view with the caller's options. */
    public void loadCustomerImage(String url, ImageView imageView, DisplayImageOptions options) {
        mLoader.displayImage(url, imageView, options);
    }

    /**
     * The image, synchronously, or null when it cannot be had. Off the main thread it is downloaded
     * (and cached); on the main thread it comes from the caches, else from a download that may take
     * at most MAIN_THREAD_WAIT_MS.
     */
    public Bitmap getBitmap(final String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            List<Bitmap> cached = MemoryCacheUtils.findCachedBitmapsForImageUri(url, mLoader.getMemoryCache());
            // A recycled bitmap cannot be drawn, so it is passed over and the image is loaded
            // again.
            if (!cached.isEmpty() && cached.get(0) != null && !cached.get(0).isRecycled()) {
                return cached.get(0);
            }
            if (!Functions.isMainThread()) {
                // Off the main thread the caller may block for the whole download.
                return loadSync(url);
            }
            File file = DiskCacheUtils.findInCache(url, mLoader.getDiskCache());
            if (file != null && file.exists()) {
                // The file is decoded at full size on the main thread and is not put into the
                // memory cache.
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (bitmap != null) {
                    return bitmap;
                }
            }
            // A URL that failed is not waited for again on the main thread. It leaves this set
            // only when a later loadSync of it succeeds.
            if (sFailed.contains(url)) {
                return null;
            }
            Future<Bitmap> future = sSyncLoader.submit(new Callable<Bitmap>() {
                @Override
                public Bitmap call() {
                    return loadSync(url);
                }
            });
            // On timeout the caller gets null, but the task keeps running. It still fills the
            // caches and updates sFailed, so a later call can find the image.
            return future.get(MAIN_THREAD_WAIT_MS, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            LogUtil.d("getBitmap failed " + url + " " + e);
            return null;
        }
    }

    private Bitmap loadSync(String url) {
        Bitmap bitmap = null;
        try {
            bitmap = mLoader.loadImageSync(url, mOptions);
        } catch (Exception e) {
            LogUtil.d("loadImageSync failed " + url + " " + e);
        }
        if (bitmap == null) {
            // A failure is recorded even when the call came from a background thread.
            sFailed.add(url);
        } else {
            sFailed.remove(url);
        }
        return bitmap;
    }
}
