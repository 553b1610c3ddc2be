package com.fennovel.app.common;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Text packing for replies handed on in an EventBusModel: UTF-8, GZIP, then Base64 (NO_WRAP).
 */
public class ZipUtils {

    /** UTF-8 bytes of s, gzipped, as Base64 without line wraps; "" for null or "". */
    public static String compress(String s) throws IOException {
        // Empty input gives "" rather than a gzip of nothing, so uncompress("") maps back to "".
        if (s == null || s.length() == 0) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        try {
            gzip.write(s.getBytes("UTF-8"));
        } finally {
            // close() writes the gzip trailer, so it must run before out is read.
            gzip.close();
        }
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /** The inverse of compress; "" for null or "". Never returns null. */
    public static String uncompress(String s) throws IOException {
        if (s == null || s.length() == 0) {
            return "";
        }
        byte[] packed;
        try {
            packed = Base64.decode(s, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            // Bad Base64 is turned into an IOException, so callers catch one exception type.
            throw new IOException("not Base64", e);
        }
        // Input that has no gzip header fails here with an IOException.
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(packed));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
        // Decoding happens only after all bytes are gathered, so a UTF-8 character split between
        // two 4096-byte reads stays whole.
        return new String(out.toByteArray(), "UTF-8");
    }
}
