package com.fennovel.httpcrypt.utils;

import android.content.Context;

import com.fennovel.md5.MD5Utils;

import java.util.Map;
import java.util.TreeMap;

/**
 * Request signing: the sign of a parameter map is the MD5 (lowercase hex) of every key followed by
 * its value, keys in ascending order, the "sign" entry left out and a null value taken as "".
 */
public class HttpCrypto {
    private static HttpCrypto sInstance;

    private HttpCrypto() {
    }

    public static synchronized HttpCrypto getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new HttpCrypto();
        }
        return sInstance;
    }

    /**
     * Example: {b="2", a="1", sign="x"} hashes the text "a1b2". Keys sort by natural String order,
     * so "B" comes before "a".
     */
    public String signTopRequest2(Map<String, String> params) {
        TreeMap<String, String> sorted = new TreeMap<String, String>();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // Null keys are skipped, because TreeMap's natural ordering rejects them.
                if (e.getKey() == null || "sign".equals(e.getKey())) {
                    continue;
                }
                sorted.put(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            text.append(e.getKey()).append(e.getValue());
        }
        return MD5Utils.encryption(text.toString());
    }
}
