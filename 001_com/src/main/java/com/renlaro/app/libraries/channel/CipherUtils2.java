/*
 * Converts strings to and from an encoded text form. encrypt passes the string's bytes through
 * PacketCipher.encode with mode 5 and the shared key, then text-encodes the result with Digest.
 * decrypt reverses this with BaseDecoder and then PacketCipher.decode. Both methods fill the
 * static key the first time they run, so either one can be called first.
 */
package com.renlaro.app.libraries.channel;

import java.io.IOException;

public class CipherUtils2 {

    /**
     * Shared by both directions. It is rebuilt from the literal only while it is null or empty.
     */
    public static int[] key;

    public static String decrypt(String str) throws IOException {
        if (key == null || key.length <= 0) {
            char[] keyChars = "f02a170bc7fcb713".toCharArray();
            key = new int[keyChars.length];
            for (int i = 0; i < keyChars.length; i++) {
                // Each character's code becomes one int of the key, so the key has as many entries
                // as the literal has characters.
                key[i] = keyChars[i];
            }
        }

        BaseDecoder baseDecoder = new BaseDecoder();
        byte[] bytes = baseDecoder.decode(str);
        // decodes the buffer in place
        PacketCipher.decode(bytes, key);
        if (bytes.length <= 0) {
            return null;
        } else {
            // Drops the first 8 and the last 2 decoded bytes. For example, a 20-byte buffer yields
            // bytes 8 through 17 as text.
            return new String(bytes, 8, bytes.length - 10);
        }
    }

    public static String encrypt(String str) {
        if (key == null || key.length <= 0) {
            char[] keyChars = "f02a170bc7fcb713".toCharArray();
            key = new int[keyChars.length];
            for (int i = 0; i < keyChars.length; i++) {
                key[i] = keyChars[i];
            }
        }

        byte[] encode = null;
        encode = PacketCipher.encode(5, str.getBytes(), key);
        if (encode.length <= 0) {
            return null;
        } else {
            Digest digest = new Digest();
            // The character class removes whitespace and also any literal asterisk, because '*' is
            // not a quantifier inside brackets.
            return digest.encode(encode).replaceAll("[\\s*\\t\\n\\r]", "");
        }
    }
}
