/*
 * Keeps OkHttp cookies grouped by request host. mCookies maps each host to a map keyed by
 * name@domain+path. Every change to a host's map rewrites that host's whole string set in a
 * private preferences file. The constructor rebuilds the maps from those sets. add and get are
 * synchronized and share the in-memory maps; get also removes expired entries and saves the host
 * when any were dropped.
 */
package com.fennovel.app.protocol;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Cookies per host, kept in memory and in SharedPreferences (one string set per host, each entry
 * a Set-Cookie text). Expired cookies are dropped when read.
 */
public class PersistentCookieStore {
    private static final String PREFS = "okhttp_cookie_store";
    private final SharedPreferences mPrefs;
    /**
     * Host to that host's cookies; the inner key lets a new cookie with the same name, domain and
     * path replace the old one.
     */
    private final Map<String, Map<String, Cookie>> mCookies = new HashMap<String, Map<String, Cookie>>();

    public PersistentCookieStore(Context context) {
        mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> e : mPrefs.getAll().entrySet()) {
            if (!(e.getValue() instanceof Set)) {
                continue;
            }
            // Each preference key is a host, so a base URL is rebuilt from it for Cookie.parse; a
            // key that is not a valid host is skipped.
            HttpUrl url = HttpUrl.parse("http://" + e.getKey() + "/");
            if (url == null) {
                continue;
            }
            Map<String, Cookie> hostCookies = new HashMap<String, Cookie>();
            for (Object text : (Set<?>) e.getValue()) {
                // Entries that no longer parse are left out of memory, and they vanish from the
                // file the next time this host is saved.
                Cookie cookie = Cookie.parse(url, String.valueOf(text));
                if (cookie != null) {
                    hostCookies.put(key(cookie), cookie);
                }
            }
            mCookies.put(e.getKey(), hostCookies);
        }
    }

    public synchronized void add(HttpUrl url, Cookie cookie) {
        String host = url.host();
        Map<String, Cookie> hostCookies = mCookies.get(host);
        if (hostCookies == null) {
            hostCookies = new HashMap<String, Cookie>();
            mCookies.put(host, hostCookies);
        }
        // A cookie that has already expired is not stored; it removes any stored entry with the
        // same key instead.
        if (cookie.expiresAt() < System.currentTimeMillis()) {
            hostCookies.remove(key(cookie));
        } else {
            hostCookies.put(key(cookie), cookie);
        }
        save(host, hostCookies);
    }

    public synchronized List<Cookie> get(HttpUrl url) {
        List<Cookie> result = new ArrayList<Cookie>();
        Map<String, Cookie> hostCookies = mCookies.get(url.host());
        if (hostCookies == null) {
            return result;
        }
        long now = System.currentTimeMillis();
        boolean changed = false;
        for (Iterator<Cookie> it = hostCookies.values().iterator(); it.hasNext(); ) {
            Cookie cookie = it.next();
            // Expired cookies go through the iterator so they can be dropped while walking the
            // map; only live cookies that match the URL are returned.
            if (cookie.expiresAt() < now) {
                it.remove();
                changed = true;
            } else if (cookie.matches(url)) {
                result.add(cookie);
            }
        }
        if (changed) {
            save(url.host(), hostCookies);
        }
        return result;
    }

    private void save(String host, Map<String, Cookie> hostCookies) {
        Set<String> texts = new HashSet<String>();
        for (Cookie cookie : hostCookies.values()) {
            texts.add(cookie.toString());
        }
        mPrefs.edit().putStringSet(host, texts).apply();
    }

    private static String key(Cookie cookie) {
        return cookie.name() + "@" + cookie.domain() + cookie.path();
    }
}
