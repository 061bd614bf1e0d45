/*
 * Builds an EncryptedPayload with hybrid encryption. The AES key and the IV are each RSA-encrypted
 * with the given public key spec, and the request body is AES-encrypted with that key and IV. All
 * three results are turned into Base64 text.
 */
package com.renlaro.app.libraries.channel;

import jaldedex.ackerman.link.adat.security.util.Base64;

/**
 * 加密请求.
 */
public class RequestEncryptor {
    private RsaCipher rsaCipher;
    private AesCryptoCipher   aesCipher;

    public RequestEncryptor() {
        rsaCipher = new RsaCipher();
        aesCipher = new AesCryptoCipher();
    }

    public EncryptedPayload encryptRequest(
        AesKeySpec aesKeySpec,
        byte[] request,
        RsaKeySpec rsaKeySpec
    ) throws Exception {
        String encryptedKey = encryptAesKey(aesKeySpec, rsaKeySpec);
        // A null request becomes an empty body string instead of an encryption of nothing, while
        // the key and IV are still encrypted and included.
        String encryptedBody = request != null ? encryptBody(request, aesKeySpec) : "";
        String ivString = encryptIv(aesKeySpec, rsaKeySpec);
        // The payload records the version of the RSA key spec that encrypted the key and IV,
        // alongside the three Base64 strings.
        return new EncryptedPayload(encryptedKey, rsaKeySpec.getVersion(), encryptedBody, ivString);
    }

    /**
     * 加密AES的秘钥
     *
     * @param aesKeySpec
     * @param rsaKeySpec
     * @return 被RSA加密过的AESKey的Base64字符串
     * @throws Exception
     */
    private String encryptAesKey(AesKeySpec aesKeySpec, RsaKeySpec rsaKeySpec) throws Exception {
        return Base64.encode(rsaCipher.encrypt(aesKeySpec.getKey(), rsaKeySpec));
    }

    /**
     * 把AES的加密偏移量向量给加密
     *
     * @param aesKeySpec
     * @return 经过RSA加密过的AES字符串
     * @throws Exception
     */
    private String encryptIv(AesKeySpec aesKeySpec, RsaKeySpec rsaKeySpec) throws Exception {
        return Base64.encode(rsaCipher.encrypt(aesKeySpec.getIv(), rsaKeySpec));
    }

    /**
     * 加密业务数据
     *
     * @param request
     * @param aesKeySpec
     * @return 加密后Base64字符串
     * @throws Exception
     */
    private String encryptBody(byte[] request, AesKeySpec aesKeySpec) throws Exception {
        return Base64.encode(aesCipher.encrypt(request, aesKeySpec));
    }

}
