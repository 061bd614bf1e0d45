/*
 * Produces random AES keys, each paired with a random IV, from one KeyGenerator and one
 * SecureRandom set up in the constructor.
 */
package com.renlaro.app.libraries.channel;

import java.security.SecureRandom;

import javax.crypto.KeyGenerator;

/**
 * AES key生成工具
 */
public class CipherKeyGenerator {

    public static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    public static final String ALGORITHM = "AES";
    /**
     * 默认密钥长度
     */
    private static final int DEFAULT_KEY_SIZE = 128;

    private KeyGenerator keyGenerator;
    private SecureRandom random;
    private int keySize;
    private int ivLength;

    public CipherKeyGenerator() {
        this(DEFAULT_KEY_SIZE);
    }

    public CipherKeyGenerator(int keySize) {
        this.keySize = keySize;
        // The IV length in bytes is the key size in bits divided by 8, so the default 128 gives a
        // 16-byte IV.
        this.ivLength = this.keySize / Byte.SIZE;

        try {
            random = new SecureRandom();
            keyGenerator = KeyGenerator.getInstance(ALGORITHM);
            keyGenerator.init(keySize, random);
        } catch (Exception e) {
            // Any setup failure, such as a key size the provider rejects, surfaces as an
            // IllegalStateException that carries only the cause's text.
            throw new IllegalStateException(e.toString());
        }
    }

    /**
     * Synchronized so concurrent callers take turns on the shared generator and random source.
     * Each call returns a fresh key and IV.
     */
    public synchronized CipherKey generate() {
        byte[] ivVector = new byte[ivLength];
        random.nextBytes(ivVector);
        byte[] encoded = keyGenerator.generateKey().getEncoded();
        return new CipherKey(encoded, ivVector, ivLength);
    }

}
