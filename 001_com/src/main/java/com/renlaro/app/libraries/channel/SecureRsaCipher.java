/*
 * RSA operations using a public key supplied as X.509-encoded bytes in an RsaKeySpec, with
 * RSA/ECB/PKCS1Padding. encrypt and decrypt follow the same steps: decode the public key, build
 * the cipher and run doFinal, differing only in mode. Both reject other key spec types and wrap
 * every failure in SecurityException.
 */
package com.renlaro.app.libraries.channel;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.KeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA加解密
 */
public class SecureRsaCipher implements SecureCipher {
    private static final String TAG = "RSACipher";
    public static final String ALGORITHM = "RSA";

    @Override
    public byte[] encrypt(byte[] content, KeySpec keySpec) throws Exception {
        byte[] result = null;

        if (!(keySpec instanceof RsaKeySpec)) {
            throw new SecurityException("加密失败，keyspec错误");
        }
        RsaKeySpec key = (RsaKeySpec)keySpec;
        try {
            // X509EncodedKeySpec expects DER-encoded SubjectPublicKeyInfo bytes. Other formats
            // fail in generatePublic.
            X509EncodedKeySpec pubKey = new X509EncodedKeySpec(key.getKeyBytes());
            KeyFactory keyFactory = KeyFactory.getInstance(SecureRsaCipher.ALGORITHM);
            PublicKey publicKey = keyFactory.generatePublic(pubKey);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // PKCS#1 v1.5 padding limits input to the key size in bytes minus 11. A 2048-bit key
            // allows 245 bytes, so a 16-byte AES key or IV fits.
            result = cipher.doFinal(content);

        } catch (Exception e) {
            // Any failure, from bad key bytes to oversized input, becomes a SecurityException that
            // keeps the original cause.
            throw new SecurityException("加密失败", e);
        }
        return result;
    }

    @Override
    public byte[] decrypt(byte[] content, KeySpec keySpec) throws Exception {
        byte[] result = null;
        if (!(keySpec instanceof RsaKeySpec)) {
            throw new SecurityException("解密失败，keyspec错误");
        }
        RsaKeySpec key = (RsaKeySpec)keySpec;

        try {
            X509EncodedKeySpec pubKey = new X509EncodedKeySpec(key.getKeyBytes());
            KeyFactory keyFactory = KeyFactory.getInstance(SecureRsaCipher.ALGORITHM);
            PublicKey publicKey = keyFactory.generatePublic(pubKey);

            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // Decrypting with a public key reverses data that was processed with the matching
            // private key.
            cipher.init(Cipher.DECRYPT_MODE, publicKey);
            result = cipher.doFinal(content);

        } catch (Exception e) {
            throw new SecurityException("failed to decrypt", e);
        }
        return result;
    }

}
