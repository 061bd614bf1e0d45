/*
 * Passes text to two static Enigma calls, as encrypt and decrypt, and returns their results
 * unchanged.
 */
package com.renlaro.app.libraries.channel;

import jaldedex.ackerman.enigma.Enigma;

/**
 * 数据加解密的类.
 */
public class CipherUtils {

    /**
     * 加密
     */
    public static String encrypt(String text) {
        return Enigma.a(text);
    }

    /**
     * 解密
     */
    public static String decrypt(String text) {
        return Enigma.b(text);
    }
}
