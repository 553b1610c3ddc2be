package com.fennovel.md5;

import java.security.MessageDigest;

/**
 * MD5 digests.
 */
public class MD5Utils {

    /** Lowercase 32-character hex MD5 of the UTF-8 bytes of s (null counts as ""). */
    public static String encryption(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest((s == null ? "" : s).getBytes("UTF-8"));
            // An MD5 digest is 16 bytes, so the result is always 32 hex digits.
            StringBuilder hex = new StringBuilder(32);
            for (byte b : digest) {
                // High nibble first, padded, so the byte 0x0a gives "0a" and not "a"; forDigit
                // gives lowercase letters.
                hex.append(Character.forDigit((b >> 4) & 0xF, 16));
                hex.append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        } catch (Exception e) {
            // MD5 and UTF-8 are always present on the platform.
            throw new IllegalStateException(e);
        }
    }
}
