// Stand-in for xUtils 2's com.lidroid.xutils.HttpUtils, reduced to file download: download() fetches
// the URL with HttpURLConnection on a pooled background thread, writes the target file (resuming a
// partial file when asked) and reports onStart / onLoading / onSuccess / onFailure on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {
    private static final int TIMEOUT = 15 * 1000;
    /** Minimum milliseconds between two onLoading calls. */
    private static final int RATE = 1000;

    // The app asks for 3 threads, the size the pool has.
    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(3);

    /**
     * The size argument is ignored and the pool stays at 3 threads, unlike xUtils 2, where this
     * call resizes the shared request pool.
     */
    public HttpUtils configRequestThreadPoolSize(int threadPoolSize) {
        return this;
    }

    /**
     * Downloads url into target. autoResume: a partial target file is continued with a Range
     * request. autoRename (the app passes false) is not supported.
     */
    public void download(final String url, final String target, final boolean autoResume,
                         final boolean autoRename, final RequestCallBack<File> callBack) {
        // In this stub download returns nothing, so a started download cannot be cancelled and
        // onCancelled is never called; in xUtils 2, download returns an HttpHandler that offers
        // cancel().
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final ResponseInfo<File> info = fetch(url, target, autoResume, main, callBack);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(info);
                        }
                    });
                } catch (final HttpException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(e, e.getMessage());
                        }
                    });
                }
            }
        });
    }

    private ResponseInfo<File> fetch(String url, String target, boolean autoResume, Handler main,
                                     RequestCallBack<File> callBack) throws HttpException {
        HttpURLConnection conn = null;
        try {
            File file = new File(target);
            long existing = autoResume && file.isFile() ? file.length() : 0;
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setInstanceFollowRedirects(true);
            if (existing > 0) {
                conn.setRequestProperty("Range", "bytes=" + existing + "-");
            }
            int code = conn.getResponseCode();
            if (code == 416 && existing > 0) {
                // The partial file is already complete.
                return new ResponseInfo<File>(file);
            }
            if (code >= 300) {
                throw new HttpException(code + " " + conn.getResponseMessage(), null);
            }
            boolean append = existing > 0 && code == HttpURLConnection.HTTP_PARTIAL;
            if (!append) {
                existing = 0;
            }
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            long length = conn.getContentLength();
            final long total = length < 0 ? -1 : length + existing;
            long current = existing;
            long lastReport = 0;
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file, append);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    current += n;
                    long now = System.currentTimeMillis();
                    if (now - lastReport >= RATE) {
                        lastReport = now;
                        postLoading(main, callBack, total, current);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            postLoading(main, callBack, total < 0 ? current : total, current);
            return new ResponseInfo<File>(file);
        } catch (IOException e) {
            throw new HttpException(e.toString(), e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void postLoading(Handler main, final RequestCallBack<File> callBack, final long total, final long current) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(total, current, false);
            }
        });
    }
}
