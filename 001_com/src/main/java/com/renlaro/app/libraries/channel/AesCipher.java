/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS5 padding, optionally carrying
 * the ciphertext as Base64 text. The Base64 overloads only convert text and then delegate to
 * encrypt or decrypt. Those two build a fresh key spec and Cipher on every call from a
 * 16-character key string and one fixed IV, so output from encrypt decrypts with the same key.
 * Failures come back as null rather than as exceptions.
 */
package com.renlaro.app.libraries.channel;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    /**
     * Public so callers can pass it as the key argument; no method here falls back to it on its
     * own.
     */
    public static final String DEFAULT_KEY = "PLACEHOLDER_KEY_";
    /**
     * Encrypt and decrypt must use the same IV, so decrypt only recovers data that was encrypted
     * with this constant.
     */
    private static final String DEFAULT_IV = "PLACEHOLDER_IV__";
    /**
     * PKCS5 padding always adds 1 to 16 bytes, so a 20-byte input gives 32 bytes of ciphertext and
     * a 16-byte input also gives 32.
     */
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    public static String encryptToBase64(byte[] src, String key) {
        // Base64.DEFAULT wraps long output across lines; use the three-argument overload with
        // NO_WRAP when a single-line string is needed.
        return encryptToBase64(src, key, Base64.DEFAULT);
    }

    public static String encryptToBase64(byte[] src, String key, int base64Flags) {
        byte[] encrypted = encrypt(src, key);
        if (encrypted == null) {
            return null;
        }

        return Base64.encodeToString(encrypted, base64Flags);
    }

    public static byte[] encrypt(byte[] src, String key) {
        // A null key or any length other than 16 characters returns null before any Cipher is
        // created.
        if (key == null || key.length() != 16) {
            return null;
        }

        try {
            byte[] raw = key.getBytes();
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(DEFAULT_IV.getBytes()));
            return cipher.doFinal(src);
        } catch (Exception ex) {
            return null;
        }
    }

    public static byte[] decryptFromBase64(String src, String key) {
        return decryptFromBase64(src, key, Base64.DEFAULT);
    }

    public static byte[] decryptFromBase64(String src, String key, int base64Flags) {
        // Malformed Base64 throws IllegalArgumentException out of this method, unlike decrypt,
        // which reports its failures as null.
        byte[] bytes = Base64.decode(src, base64Flags);
        if (bytes == null) {
            return null;
        }

        return decrypt(bytes, key);
    }

    public static byte[] decrypt(byte[] src, String key) {
        if (key == null || key.length() != 16) {
            return null;
        }

        try {
            byte[] raw = key.getBytes();
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(DEFAULT_IV.getBytes()));
            // If a mismatched key or corrupt data fails the padding check, doFinal throws, and the
            // catch turns that into null.
            return cipher.doFinal(src);
        } catch (Exception ex) {
            return null;
        }
    }

}
