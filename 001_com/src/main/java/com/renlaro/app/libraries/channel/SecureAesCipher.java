/*
 * AES encryption and decryption driven by a CipherKey, which supplies the raw key and the IV. Both
 * public methods reject other key spec types and delegate to crypt with the matching mode.
 */
package com.renlaro.app.libraries.channel;

import java.security.Key;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES
 */
public class SecureAesCipher implements SecureCipher {
    private static final String TAG = "mh";

    @Override
    public byte[] encrypt(byte[] content, KeySpec keySpec) throws Exception {

        if (!(keySpec instanceof CipherKey)) {
            throw new SecurityException("加密失败，keyspec错误");
        }
        CipherKey key = (CipherKey)keySpec;
        return crypt(content, key.getKey(), key.getIv(), Cipher.ENCRYPT_MODE);
    }

    @Override
    public byte[] decrypt(byte[] content, KeySpec keySpec) throws Exception {

        if (!(keySpec instanceof CipherKey)) {
            throw new SecurityException("解密失败，keyspec错误");
        }
        CipherKey key = (CipherKey)keySpec;
        return crypt(content, key.getKey(), key.getIv(), Cipher.DECRYPT_MODE);
    }

    /**
     * Failure shows up as null rather than an exception. This covers an unsupported mode, a null
     * key, and any cipher error such as a wrong key length or bad padding.
     */
    private byte[] crypt(byte[] content, byte[] skey, byte[] ivKey, int mode) {
        if(mode != Cipher.DECRYPT_MODE && mode != Cipher.ENCRYPT_MODE){
            return null;
        }
        try {
            if (skey == null) {
                return null;
            }
            // The algorithm and transformation names come from AesKeyGenerator's constants.
            Key key = new SecretKeySpec(skey, AesKeyGenerator.ALGORITHM);
            Cipher cipher = Cipher.getInstance(AesKeyGenerator.TRANSFORMATION);

            // With no IV, the cipher is initialised with the key alone.
            if (ivKey != null) {
                IvParameterSpec iv = new IvParameterSpec(ivKey);
                cipher.init(mode, key, iv);
            } else {
                cipher.init(mode, key);
            }

            byte[] result = cipher.doFinal(content);
            return result;
        } catch (Exception e) {
            // All exceptions are swallowed here, so callers see only a null result.
            return null;
        }
    }

}
