package com.fennovel.app.protocol;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import rx.Observable;
import rx.Observer;
import rx.schedulers.Schedulers;

/**
 * The HTTP side of the request chain: builds the query string of a call and GETs a URL with the
 * OkHttp3Utils client.
 */
public class ConnectServiceImpl {

    /** "?k1=v1&k2=v2..." with keys and values URL-encoded (UTF-8); a null value is sent as "". */
    public static String getApi(Map<String, String> map) throws UnsupportedEncodingException {
        // A null or empty map gives just "?". For example, {"a": "x y"} gives "?a=x+y", because
        // spaces are form-encoded as "+".
        StringBuilder query = new StringBuilder("?");
        if (map != null) {
            boolean first = true;
            // Parameters follow the map's iteration order.
            for (Map.Entry<String, String> e : map.entrySet()) {
                if (!first) {
                    query.append('&');
                }
                first = false;
                query.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
        }
        return query.toString();
    }

    /**
     * GETs map.get("url") on an I/O thread. The observer gets onNext(body) (and onCompleted) on
     * that thread for a 2xx reply, or onError for a failed call or any other status.
     */
    public static void DynamicUrl(Map<String, String> map, Observer<ResponseBody> observer) {
        final String url = map == null ? null : map.get("url");
        // With no observeOn, every observer callback runs on the I/O thread.
        Observable.fromCallable(new Callable<ResponseBody>() {
            @Override
            public ResponseBody call() throws Exception {
                // Thrown inside the callable so it reaches the observer's onError.
                if (url == null) {
                    throw new IOException("no url");
                }
                Request request = new Request.Builder().url(url).get().build();
                Response response = OkHttp3Utils.getOkHttpClient().newCall(request).execute();
                if (!response.isSuccessful()) {
                    int status = response.code();
                    // Closed here because the body is not passed on. Only the path, not the query,
                    // goes into the message.
                    response.close();
                    throw new IOException("HTTP " + status + " for " + request.url().encodedPath());
                }
                // The observer receives the open body and must close it.
                return response.body();
            }
        }).subscribeOn(Schedulers.io()).subscribe(observer);
    }
}
