// Stand-in for the terran framework's com.terran.frame.http.persistentcookiejar.ClearableCookieJar
// (same shape as franmontiel's PersistentCookieJar library): an okhttp3 CookieJar that can be cleared.
package com.terran.frame.http.persistentcookiejar;

import okhttp3.CookieJar;

public interface ClearableCookieJar extends CookieJar {
    /** Drops every cookie, in memory and persisted. */
    void clear();
}
