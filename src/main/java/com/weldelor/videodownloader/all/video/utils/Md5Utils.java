/*
 * Hashes text to MD5 hex and encrypts parse requests with an AES key derived from that hash,
 * wrapping any crypto failure in IllegalStateException.
 */
package com.weldelor.videodownloader.all.video.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Md5Utils {
    // Lower-case hex of the MD5 of the UTF-8 text.
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x prints a negative byte as its unsigned value in two digits, so -1 becomes
                // "ff" and the result is always 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The parse request's cipher: AES/ECB/PKCS5Padding keyed with the first 16 bytes of
     * md5(key) as hex text, Base64 without line breaks. The parse-server stand-in reverses it.
     */
    public static String encrypt(String text, String key) {
        try {
            // Sixteen hex characters as UTF-8 give exactly 16 bytes, an AES-128 key.
            byte[] keyBytes = md5(key).substring(0, 16).getBytes(StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
            // NO_WRAP keeps the Base64 text on one line with no trailing newline.
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
