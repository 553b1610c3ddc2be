/*
 * Builds and holds one OkHttp client for the app. The client has a persistent cookie jar, a disk
 * cache under the app cache directory, 30-second timeouts and an interceptor. Before each call the
 * interceptor asks isNetworkReachable whether a network is available; when there is none, it
 * forces the request to be answered from the cache. The interceptor also logs each URL with its
 * round-trip time. clearSession reaches the cookie jar through getOkHttpClient, so it also creates
 * the client if none exists yet. The static fields read MainApplication.getInstance() when the
 * class loads, so the application instance must exist before any member is touched.
 */
package com.fennovel.app.protocol;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fennovel.app.MainApplication;
import com.fennovel.app.common.LogUtil;
import com.terran.frame.http.persistentcookiejar.ClearableCookieJar;
import com.terran.frame.http.persistentcookiejar.PersistentCookieJar;
import com.terran.frame.http.persistentcookiejar.cache.SetCookieCache;
import com.terran.frame.http.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttp3Utils {
    /**
     * Log tag for the request and response lines that the interceptor writes.
     */
    public static final String TAG = "fk_";
    private static OkHttpClient mOkHttpClient;
    //设置缓存目录
    private static File cacheDirectory = new File(MainApplication.getInstance().getApplicationContext().getCacheDir().getAbsolutePath(), "MyCache");
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes is the size limit of the HTTP cache kept in the
     * "MyCache" folder.
     */
    private static Cache cache = new Cache(cacheDirectory,10 * 1024 * 1024);
    private static ClearableCookieJar cookieJar;
    static {
        // Cookies are held in an in-memory SetCookieCache backed by SharedPreferences, so sessions
        // survive an app restart.
        cookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(MainApplication.getInstance()));
    }
    //全局创建一个OkHttpClient 单例模式
    public static OkHttpClient getOkHttpClient() {
        // The client is built on the first call and the same instance is returned afterwards; the
        // cookie jar, interceptor, timeouts and cache are fixed at that point.
        if (mOkHttpClient == null) {
            mOkHttpClient = new OkHttpClient.Builder()
                    .cookieJar(cookieJar)
                    .addInterceptor(new MyIntercepter())
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .cache(cache)
                    .build();
        }
        return mOkHttpClient;
    }
    /**
     * 清除Cookie
     */
    public static void clearSession(){
        CookieJar cookieJar = OkHttp3Utils.getOkHttpClient().cookieJar();
        // The builder above installs a PersistentCookieJar, so this branch clears it; a jar of any
        // other type would be left untouched.
        if (cookieJar instanceof PersistentCookieJar) {
            ((PersistentCookieJar) cookieJar).clear();
        }
    }
    /**
     * 自定义缓存规则
     * 很多网站断网情况下看不了网页但是还是会有一些文字内容
     */
    private static class MyIntercepter implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // With no usable network, FORCE_CACHE makes OkHttp answer only from the disk cache; if
            // nothing is cached, it returns a 504 response instead of going to the network.
            if (!isNetworkReachable(MainApplication.getInstance().getApplicationContext())) {
                request = request.newBuilder()
                        .cacheControl(CacheControl.FORCE_CACHE)
                        .build();
            }
            long t1 = System.nanoTime();
            LogUtil.d(TAG, "请求链接:" + request.url());
            Response response = chain.proceed(request);
            long t2 = System.nanoTime();
            // The elapsed nanoseconds are divided by 1e6 to print milliseconds with one decimal;
            // for example, 12,345,678 ns is logged as 12.3ms.
            LogUtil.d(TAG, String.format("响应请求 %s %.1fms", response.request().url(), (t2 - t1) / 1e6d));
            // Connectivity is checked again after the call because it can change while the request
            // is in flight.
            if (isNetworkReachable(MainApplication.getInstance().getApplicationContext())) {
                // 60 * 60 = 3600 seconds, one hour.
                int maxAge = 60 * 60;
                response.newBuilder()
                        .removeHeader("Pragma")
                        .header("Cache-Control", "public, max-age=" + maxAge)
                        .build();
            } else {
                // 60 * 60 * 24 * 28 = 2,419,200 seconds, i.e. 28 days.
                int maxStale = 60 * 60 * 24 * 28; // tolerate 4-weeks stale  // 断网的时候缓存（失效）结果
                response.newBuilder()
                        .removeHeader("Pragma")
                        .header("Cache-Control", "public, only-if-cached, max-stale=" + maxStale)
                        .build();
            }
            return response;
        }
    }
    /**
     * 获取手机可用状态 断网时获取缓存数据必须的方法
     * 如果没有网络，则启用 FORCE_CACHE
     */
    public static Boolean isNetworkReachable(Context context) {
        ConnectivityManager mConnectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = mConnectivity.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which is reported as
        // unreachable.
        if (info == null) {
            return false;
        }
        return info.isAvailable();
    }
    /**
     * 基于 PersistentCookieStore 的 Cookie 管理
     */
    private static class CookiesManager implements CookieJar {
        /**
         * Alternative CookieJar that stores cookies in a PersistentCookieStore, keyed by the
         * request URL.
         */
        private final PersistentCookieStore cookieStore = new PersistentCookieStore(MainApplication.getInstance().getApplicationContext());
        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            // A null or empty cookie list stores nothing.
            if (cookies != null && cookies.size() > 0) {
                for (Cookie cookie : cookies) {
                    cookieStore.add(url, cookie);
                }
            }
        }
        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            return cookieStore.get(url);
        }
    }
}
