package com.renlaro.app.libraries.channel;

import java.security.SecureRandom;

import javax.crypto.KeyGenerator;

/**
 * A class for generating AES keys.
 */
public class AesKeyGenerator {

    /**
     * AES cipher algorithm name.
     */
    public static final String ALGORITHM = "AES";

    /**
     * AES algorithm/transformation name.
     */
    public static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    /**
     * AES key size in bits.
     */
    private static final int KEY_SIZE_BITS = 128;

    /**
     * AES key size in bits.
     */
    private int keySizeBits;

    /**
     * AES IV length in bytes.
     */
    private int ivLength;

    /**
     * A thread-safe random variable for generating IV.
     */
    private SecureRandom random;

    /**
     * AES key generator.
     */
    private KeyGenerator keyGenerator;

    /**
     * Creates a new AesKeyGenerator using a 128-bit key.
     */
    public AesKeyGenerator() {
        // Produces 128-bit keys, which gives a 16-byte IV.
        this(KEY_SIZE_BITS);
    }

    /**
     * Creates a new AesKeyGenerator with the given AES key size.
     *
     * @param keySizeBits the AES key size in bits
     */
    public AesKeyGenerator(int keySizeBits) {
        this.keySizeBits = keySizeBits;
        // The IV length is derived from the key size: 128 bits / 8 = 16 bytes. This matches the
        // AES block size only for 128-bit keys; a 256-bit key would give a 32-byte IV, which CBC
        // rejects.
        ivLength = this.keySizeBits / 8;
        try {
            random = new SecureRandom();

            keyGenerator = KeyGenerator.getInstance(ALGORITHM);
            //key长度
            keyGenerator.init(keySizeBits, random);
        } catch (Exception e) {
            throw new IllegalStateException(e.toString());
        }
    }

    /**
     * Generates AES key specs with an initialized, pseudorandom IV.
     *
     * @return an AesKeySpec with an IV
     */
    public synchronized AesKeySpec generateKeySpec() {
        byte[] ivBytes = new byte[this.ivLength];
        random.nextBytes(ivBytes);
        byte[] key = keyGenerator.generateKey().getEncoded();
        return new AesKeySpec(key, ivBytes, this.ivLength);
    }
}
