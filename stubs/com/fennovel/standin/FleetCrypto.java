// Stands in for the fleet server (stand-in): the crypto of the wire protocol (MD5 hex, DES of
// fields, the request sign), the server side of what the app's MD5Utils, Des and HttpCrypto do.
package com.fennovel.standin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class FleetCrypto {

    private final byte[] mKey = new byte[8];

    FleetCrypto(String desKey) {
        byte[] k = desKey.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(k, 0, mKey, 0, Math.min(8, k.length));
    }

    /** Lowercase hex MD5 of the UTF-8 bytes. */
    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d)
                sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** MD5 of key+value of every parameter except "sign", keys in ascending order. */
    static String sign(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if ("sign".equals(e.getKey()))
                continue;
            sb.append(e.getKey()).append(e.getValue() == null ? "" : e.getValue());
        }
        return md5(sb.toString());
    }

    String encrypt(String plain) {
        try {
            Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(mKey, "DES"));
            return Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The plain text, or null when the value is not a DES field of this key. */
    String decrypt(String cipher) {
        if (cipher == null || cipher.isEmpty())
            return null;
        try {
            Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(mKey, "DES"));
            return new String(c.doFinal(Base64.getDecoder().decode(cipher.trim())), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
