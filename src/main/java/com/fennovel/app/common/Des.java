package com.fennovel.app.common;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES/ECB/PKCS5Padding with the key shared with the server. The key is the first 8 bytes of the
 * key string's UTF-8 (padded with 0 when shorter); the cipher text is Base64 without line wraps.
 */
public class Des {
    private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";
    private final SecretKeySpec mKey;

    public Des(String key) {
        byte[] raw = new byte[8];
        byte[] given = key.getBytes(StandardCharsets.UTF_8);
        // Key bytes past the eighth are dropped. When the key is shorter, the rest of the fresh
        // array stays 0.
        System.arraycopy(given, 0, raw, 0, Math.min(8, given.length));
        mKey = new SecretKeySpec(raw, "DES");
    }

    public String encrypt(String plain) throws Exception {
        // A new Cipher is made per call because Cipher objects hold state and are not shared
        // between threads.
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, mKey);
        // A null text is encrypted as "".
        byte[] out = cipher.doFinal((plain == null ? "" : plain).getBytes("UTF-8"));
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public String decrypt(String cipherText) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, mKey);
        // Text that is not Base64, or does not decrypt with this key, throws to the caller.
        byte[] out = cipher.doFinal(Base64.decode(cipherText, Base64.NO_WRAP));
        return new String(out, "UTF-8");
    }
}
