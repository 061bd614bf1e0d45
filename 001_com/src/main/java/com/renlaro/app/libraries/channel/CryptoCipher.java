package com.renlaro.app.libraries.channel;

import java.security.spec.KeySpec;

/**
 * Encryption and decryption of bytes.
 */
public interface CryptoCipher {

    /*
     * Encrypt the given byte array.
     * @param bytes       the bytes to encrypt
     * @param keySpec   the key spec
     * @return the encrypted bytes
     */
    byte[] encrypt(byte[] bytes, KeySpec keySpec) throws Exception;

    /**
     * Decrypt the given byte array.
     *
     * @param bytesEncrypted the bytes to decrypt
     * @param keySpec the key spec
     * @return the decrypted bytes
     */
    byte[] decrypt(byte[] bytesEncrypted, KeySpec keySpec) throws Exception;
}
