package com.renlaro.app.libraries.channel;

import java.security.spec.KeySpec;

/**
 * Utility class for passing around an AES key & IV.
 */
public class AesKeySpec implements KeySpec {

    /**
     * The secret AES symmetric key.
     */
    private byte[] key;

    /**
     * The AES initialization vector.
     */
    private byte[] iv;

    /**
     * The length of the initialization vector.
     */
    private int ivLength;

    /**
     * Creates a new AesKeySpec with a key and IV.
     *
     * @param key      the AES key
     * @param iv       the initialization vector
     * @param ivLength iv length
     */
    public AesKeySpec(byte[] key, byte[] iv, int ivLength) {
        this.key = key;
        this.iv = iv;
        this.ivLength = ivLength;
    }


    /**
     * Get the secret key.
     *
     * @return the key
     */
    public byte[] getKey() {
        return this.key;
    }

    /**
     * Get the AES initialization vector.
     *
     * @return the initialization vector
     */
    public byte[] getIv() {
        return this.iv;
    }

    /**
     * Get the length of the AES initialization vector.
     *
     * @return the length of the initialization vector
     */
    public int getIvLength() {
        return this.ivLength;
    }
}
