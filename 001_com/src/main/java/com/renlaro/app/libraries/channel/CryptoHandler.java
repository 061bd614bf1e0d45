package com.renlaro.app.libraries.channel;

import java.security.spec.KeySpec;

/**
 * Encrypts a request body and decrypts its response with one key made per request.
 */
public interface CryptoHandler {

    KeySpec getKeySpec();

    byte[] encrypt(byte[] data, KeySpec keySpec) throws Exception;

    byte[] decrypt(byte[] data, KeySpec keySpec) throws Exception;
}
