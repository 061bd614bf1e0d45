/*
 * Encrypts and decrypts byte arrays with AES, taking the key and IV from an AesKeySpec and the
 * algorithm and transformation names from AesKeyGenerator. Both public methods check the spec
 * type, then pass the work to one shared routine that builds a new Cipher on each call, so no
 * cipher state is kept between calls.
 */
package com.renlaro.app.libraries.channel;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.KeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES cipher implementation
 */
public class AesCryptoCipher implements CryptoCipher {
    private static final String TAG = "cbv";

    @Override
    public byte[] encrypt(byte[] data, KeySpec keySpec) throws Exception {
        // Any KeySpec other than AesKeySpec, including null, fails here with an unchecked
        // SecurityException before any cipher work is done.
        if (!(keySpec instanceof AesKeySpec)) {
            throw new SecurityException("加密失败，keyspec错误");
        }
        AesKeySpec aesKeySpec = (AesKeySpec) keySpec;
        return doCipher(data, aesKeySpec.getKey(), aesKeySpec.getIv(), Cipher.ENCRYPT_MODE);
    }

    @Override
    public byte[] decrypt(byte[] bytesEncrypted, KeySpec keySpec) throws NoSuchPaddingException, InvalidKeyException, NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException {
        if (!(keySpec instanceof AesKeySpec)) {
            throw new SecurityException("解密失败，keyspec错误");
        }
        AesKeySpec aesKeySpec = (AesKeySpec) keySpec;
        return doCipher(bytesEncrypted, aesKeySpec.getKey(), aesKeySpec.getIv(), Cipher.DECRYPT_MODE);
    }

    private byte[] doCipher(byte[] bytes, byte[] key, byte[] iv, int mode) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        // Modes other than encrypt or decrypt give null, and so does a null key, so callers get
        // null rather than an exception in those cases.
        if (mode == Cipher.DECRYPT_MODE || mode == Cipher.ENCRYPT_MODE) {
            if (key == null) {
                return null;
            }
            SecretKeySpec skeySpec = new SecretKeySpec(key, AesKeyGenerator.ALGORITHM);

            Cipher cipher = Cipher.getInstance(AesKeyGenerator.TRANSFORMATION);
            // With an IV the cipher is initialized from it; without one, init takes only the key,
            // and CBC decryption needs the same IV that was used to encrypt.
            if (iv != null) {
                cipher.init(mode, skeySpec, new IvParameterSpec(iv));
            } else {
                cipher.init(mode, skeySpec);
            }
            return cipher.doFinal(bytes);
        }
        return null;
    }

}
