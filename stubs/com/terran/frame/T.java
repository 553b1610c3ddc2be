// Stand-in for the terran framework's com.terran.frame.T entry point: T.Ext keeps the application and
// debug flag; T.http().constructBuilder()...build() keeps the HTTP configuration it is given.
package com.terran.frame;

import android.app.Application;

import com.terran.frame.http.TDefultOkhttpClient;

public class T {

    private static final HttpX HTTP = new HttpX();

    public static HttpX http() {
        return HTTP;
    }

    public static class Ext {
        private static boolean sDebug;
        private static Application sApp;

        public static void setDebug(boolean debug) {
            sDebug = debug;
        }

        public static boolean isDebug() {
            return sDebug;
        }

        public static void init(Application app) {
            sApp = app;
        }

        public static Application app() {
            return sApp;
        }
    }

    public static class HttpX {
        private volatile Builder config;

        public Builder constructBuilder() {
            return new Builder(this);
        }

        /** The configuration of the last build(), or null before it. */
        public Builder getConfig() {
            return config;
        }
    }

    public static class Builder {
        private final HttpX owner;
        private TDefultOkhttpClient client;
        private String baseUrl;
        private String dynamicBaseUrlSpace;
        private String secondBaseUrl;
        private String secondDynamicBaseUrlSpace;
        private Class<?> defultJsonType;

        Builder(HttpX owner) {
            this.owner = owner;
        }

        public Builder client(TDefultOkhttpClient client) {
            this.client = client;
            return this;
        }

        public Builder addBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder addDynamicBaseUrlSpace(String space) {
            this.dynamicBaseUrlSpace = space;
            return this;
        }

        public Builder addSecondBaseUrl(String secondBaseUrl) {
            this.secondBaseUrl = secondBaseUrl;
            return this;
        }

        public Builder addSecondDynamicBaseUrlSpace(String space) {
            this.secondDynamicBaseUrlSpace = space;
            return this;
        }

        public Builder setDefultJsonType(Class<?> type) {
            this.defultJsonType = type;
            return this;
        }

        public HttpX build() {
            owner.config = this;
            return owner;
        }

        public TDefultOkhttpClient getClient() {
            return client;
        }

        public String getBaseUrl() {
            return baseUrl;
        }

        public String getDynamicBaseUrlSpace() {
            return dynamicBaseUrlSpace;
        }

        public String getSecondBaseUrl() {
            return secondBaseUrl;
        }

        public String getSecondDynamicBaseUrlSpace() {
            return secondDynamicBaseUrlSpace;
        }

        public Class<?> getDefultJsonType() {
            return defultJsonType;
        }
    }
}
