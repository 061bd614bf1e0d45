/*
 * Applies RSA with PKCS#1 padding in ECB mode, rebuilding the public key from X.509-encoded bytes
 * in an RsaKeySpec on every call. Both directions use that public key. Any failure after the type
 * check is rethrown as a SecurityException that keeps the original cause.
 */
package com.renlaro.app.libraries.channel;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.KeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA cipher implementation
 */
public class RsaCipher implements CryptoCipher {

    private static final String TAG = "RSACipher";

    /**
     * RSA algorithm name.
     */
    public static final String ALGORITHM = "RSA";


    @Override
    public byte[] encrypt(byte[] data, KeySpec keySpec) throws Exception {
        if (!(keySpec instanceof RsaKeySpec)) {
            throw new SecurityException("加密失败，keyspec错误");
        }
        RsaKeySpec rsaKeySpec = (RsaKeySpec) keySpec;
        try {
            PublicKey publicKey;
            // The spec bytes must be a DER X.509 SubjectPublicKeyInfo; raw modulus bytes or PEM
            // text fail at generatePublic and end up wrapped as a SecurityException.
            X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(rsaKeySpec.getPublicKey());
            KeyFactory keyFact = KeyFactory.getInstance(ALGORITHM);
            publicKey = keyFact.generatePublic(pubKeySpec);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // With PKCS#1 v1.5 padding the input must be at least 11 bytes shorter than the
            // modulus. For example, a 1024-bit key allows at most 128 - 11 = 117 bytes, which is
            // enough for a 16-byte AES key or IV.
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new SecurityException("加密失败", e);
        }
    }

    @Override
    public byte[] decrypt(byte[] bytesEncrypted, KeySpec keySpec) throws Exception {
        if (!(keySpec instanceof RsaKeySpec)) {
            throw new SecurityException("解密失败，keyspec错误");
        }
        RsaKeySpec rsaKeySpec = (RsaKeySpec) keySpec;
        try {
            PublicKey publicKey;
            X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(rsaKeySpec.getPublicKey());
            KeyFactory keyFact = KeyFactory.getInstance(ALGORITHM);
            publicKey = keyFact.generatePublic(pubKeySpec);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, publicKey);
            return cipher.doFinal(bytesEncrypted);
        } catch (Exception e) {
            throw new SecurityException("failed to decrypt", e);
        }
    }
}
