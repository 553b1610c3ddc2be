package com.fennovel.app.utils;

import com.fennovel.app.entitys.Device;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Orders devices by name (deviceName) the way a Chinese phone book does: digits first, then
 * letters, where a Chinese character counts as the first letter of its pinyin, so "奥迪" sorts with
 * "Audi" under A; then everything else. Within one letter Latin comes before Chinese, Latin ignores
 * case (names equal but for case put upper case first), and Chinese characters follow the Chinese
 * collation (pinyin order).
 * The pinyin initial comes from the character's GB2312 code: the 3755 level-1 characters are stored
 * in pinyin order, so each initial is a range of codes. Other characters have no initial and sort
 * after the letters by the collation.
 */
public class HanziComparator implements Comparator<Device>, Serializable {

    private static final long serialVersionUID = 1L;

    /** First GB2312 code of each initial A..Z (I, U and V begin no syllable: same as the next). */
    private static final int[] GB_BOUNDS = {
            0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7, 0xBBF7,
            0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA,
            0xCDDA, 0xCDDA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA};

    private static final int DIGIT = 0;
    private static final int LETTER = 1;
    private static final int OTHER = 2;

    /**
     * Collator is not Serializable, so the field is transient and rebuilt lazily after
     * deserialisation.
     */
    private transient Collator mCollator;

    @Override
    public int compare(Device d1, Device d2) {
        // A null device or name sorts as "". Trimming keeps leading spaces from deciding the
        // order.
        String s1 = d1 == null || d1.deviceName == null ? "" : d1.deviceName.trim();
        String s2 = d2 == null || d2.deviceName == null ? "" : d2.deviceName.trim();
        int n = Math.min(s1.length(), s2.length());
        for (int i = 0; i < n; i++) {
            char c1 = s1.charAt(i);
            char c2 = s2.charAt(i);
            // A compareChar result of 0 (the same Latin letter in another case) also moves on to
            // the next character.
            if (c1 == c2) {
                continue;
            }
            int r = compareChar(c1, c2);
            if (r != 0) {
                return r;
            }
        }
        if (s1.length() != s2.length()) {
            // When one name is a prefix of the other, the shorter comes first: "Audi" before "Audi
            // A4".
            return s1.length() - s2.length();
        }
        // Reached only for names of equal length whose characters all compared as 0.
        return s1.compareTo(s2); // equal but for case: upper case first
    }

    private int compareChar(char c1, char c2) {
        char i1 = initial(c1);
        char i2 = initial(c2);
        int k1 = kind(c1, i1);
        int k2 = kind(c2, i2);
        if (k1 != k2) {
            // Kinds sort DIGIT, then LETTER, then OTHER.
            return k1 - k2;
        }
        if (k1 == DIGIT) {
            return c1 - c2;
        }
        if (k1 == LETTER) {
            if (i1 != i2) {
                return i1 - i2;
            }
            boolean latin1 = isLatin(c1);
            boolean latin2 = isLatin(c2);
            if (latin1 != latin2) {
                return latin1 ? -1 : 1;
            }
            if (latin1) {
                return 0; // same letter, other case
            }
        }
        int r = collator().compare(String.valueOf(c1), String.valueOf(c2));
        // Characters that differ never compare as equal, because ties fall back to the char code.
        return r != 0 ? r : c1 - c2;
    }

    private static int kind(char c, char initial) {
        if (c >= '0' && c <= '9') {
            return DIGIT;
        }
        return initial != 0 ? LETTER : OTHER;
    }

    private static boolean isLatin(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }

    /** Upper-case initial of a Latin letter or a level-1 Chinese character, else 0. */
    static char initial(char c) {
        if (isLatin(c)) {
            return Character.toUpperCase(c);
        }
        // Only CJK Unified Ideographs can have a pinyin initial.
        if (c < 0x4E00 || c > 0x9FA5) {
            return 0;
        }
        byte[] bytes;
        try {
            bytes = String.valueOf(c).getBytes("GB2312");
        } catch (UnsupportedEncodingException e) {
            return 0;
        }
        // A character GB2312 cannot encode does not come out as two bytes.
        if (bytes.length != 2) {
            return 0;
        }
        // The first byte is the high byte of the code.
        int code = ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff);
        if (code < GB_BOUNDS[0] || code > 0xD7F9) {
            return 0; // not a level-1 character
        }
        // Searching down from Z returns the last bound not above the code. Because I, U and V
        // share the next letter's bound, the next letter wins and these three are never returned.
        for (int i = 25; i >= 0; i--) {
            if (code >= GB_BOUNDS[i]) {
                return (char) ('A' + i);
            }
        }
        return 0;
    }

    private Collator collator() {
        if (mCollator == null) {
            // Created on first use, including after deserialisation.
            mCollator = Collator.getInstance(Locale.CHINA);
        }
        return mCollator;
    }
}
