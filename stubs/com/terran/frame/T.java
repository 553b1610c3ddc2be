// Stand-in for the terran framework's com.terran.frame.T entry point: the app configures T.Ext and
// T.http() at start-up but reads nothing back (its requests go through its own OkHttp3Utils), so the
// stand-in keeps none of it.
package com.terran.frame;

import android.app.Application;

import com.terran.frame.http.TDefultOkhttpClient;

public class T {

    private static final HttpX HTTP = new HttpX();

    public static HttpX http() {
        return HTTP;
    }

    public static class Ext {
        public static void setDebug(boolean debug) {
        }

        public static void init(Application app) {
        }
    }

    public static class HttpX {
        public Builder constructBuilder() {
            return new Builder(this);
        }
    }

    public static class Builder {
        private final HttpX owner;

        Builder(HttpX owner) {
            this.owner = owner;
        }

        public Builder client(TDefultOkhttpClient client) {
            return this;
        }

        public Builder addBaseUrl(String baseUrl) {
            return this;
        }

        public Builder addDynamicBaseUrlSpace(String space) {
            return this;
        }

        public Builder addSecondBaseUrl(String secondBaseUrl) {
            return this;
        }

        public Builder addSecondDynamicBaseUrlSpace(String space) {
            return this;
        }

        public Builder setDefultJsonType(Class<?> type) {
            return this;
        }

        public HttpX build() {
            return owner;
        }
    }
}
