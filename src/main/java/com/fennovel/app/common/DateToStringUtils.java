package com.fennovel.app.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting.
 */
public class DateToStringUtils {
    /** The pattern used when none is given; the request timestamp has this form. */
    public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /** millis (epoch) as text in pattern, or in DEFAULT_PATTERN when pattern is null or "". */
    public static String timeStamp2Date(long millis, String pattern) {
        if (pattern == null || pattern.length() == 0) {
            pattern = DEFAULT_PATTERN;
        }
        // A new formatter is made per call because SimpleDateFormat is not thread-safe. Locale.US
        // keeps the digits ASCII whatever the device language. The time zone is the device
        // default.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }
}
