/*
 * Two-way text transform whose encrypt and decrypt may each throw.
 */
package com.renlaro.app.libraries.channel;

public interface StringCipher {
    String encrypt(String plainText) throws Exception;
    String decrypt(String cipherText) throws Exception;
}
