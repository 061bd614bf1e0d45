/*
 * Encrypts requests with a hybrid scheme: a per-request AES key encrypts the body, and the RSA
 * public key from RsaKeyUpdater encrypts that AES key and its IV. encrypt packs the three Base64
 * strings and the RSA key version into JSON under d, k, i and v. decrypt parses a server envelope
 * {c, d} and, when c marks encrypted content, AES-decrypts the Base64 d. Callers get a key from
 * generateKey(), pass it to encrypt, and keep it to decrypt the reply.
 */
package com.renlaro.app.libraries.channel;

import android.text.TextUtils;
import android.util.Pair;

import cn.gardero.accountsdk.base.iface.format.Expose;
import cn.gardero.accountsdk.base.iface.format.SerializedName;
import cn.gardero.accountsdk.base.util.Base64Util;
import cn.gardero.accountsdk.base.util.JsonUtil;
import cn.gardero.accountsdk.library.network.common.RSAPubKeyInvalidException;

import java.security.spec.KeySpec;

import org.json.JSONObject;

public class HybridCipher implements CryptoCipher {

    private static final String TAG = "HttpSecurity";

    private AesKeyGenerator keyGenerator;
    private AesCryptoCipher aes;
    private RsaCipher rsa;
    private RsaKeySpec rsaKey;


    /**
     * force is passed unchanged to getKeyPair. The pair's first value is the key version and the
     * second is the key bytes.
     */
    public HybridCipher(boolean force) {
        this.keyGenerator = new AesKeyGenerator();
        this.aes = new AesCryptoCipher();
        this.rsa = new RsaCipher();

        Pair<Integer, byte[]> pair = RsaKeyUpdater.getInstance().getKeyPair(force);
        int version = pair.first;
        byte[] key = pair.second;

        this.rsaKey = new RsaKeySpec(version, key);

        if (ChannelInfo.isDebugEnabled()) {
            LogUtils.debug(TAG, " RSAKey ver:", pair.first);
        }
    }

    /**
     * 加密生成的AESkey，通过RSA加密，密钥版本号hard code
     *
     * @param content 请求内容
     * @param keySpec aes key 根据此key加密请求内容
     * @return
     * @throws Exception
     */
    @Override
    public byte[] encrypt(byte[] content, KeySpec keySpec) throws Exception {

        // Any key spec other than an AesKeySpec is rejected before any work is done.
        if (!(keySpec instanceof AesKeySpec)) {
            throw new SecurityException("加密失败，keyspec错误");
        }

        AesKeySpec key = (AesKeySpec)keySpec;

        String encryptKey = encryptAesKey(key);
        // 加密内容
        String encrypedData = encryptBody(content, key);
        // ***** 第四步：构造 HttpBody
        String iv = encryptIv(key);
        EncryptedPayload result = new EncryptedPayload();
        result.data = encrypedData;
        result.key = encryptKey;
        result.iv = iv;
        // The RSA key version is sent with every payload in the v field.
        result.version = rsaKey.getVersion();

        // The JSON text is turned into bytes with the platform default charset.
        return result.toString().getBytes();
    }

    @Override
    public byte[] decrypt(byte[] content, KeySpec keySpec) throws Exception {
        // The bytes are decoded with the default charset and parsed as JSON. A body that is not
        // JSON leaves the code at -1.
        ResponseEnvelope response = new ResponseEnvelope(content);

        if (response.isEncrypted()) {
            byte[] data = Base64Util.decode(response.data);
            // The same AesKeySpec used for the request must be supplied to decrypt the response.
            return aes.decrypt(data, keySpec);
        }

        // Code 2 raises RSAPubKeyInvalidException. Any other code, including -1 for an unparsable
        // body, raises SecurityException.
        if (response.isKeyInvalid()) {
            throw new RSAPubKeyInvalidException();
        }
        throw new SecurityException("HttpSecurity 解密失败");

    }

    /**
     * Each call returns a new key, so each request gets its own AES key and IV.
     */
    public AesKeySpec generateKey() {
        return keyGenerator.generateKeySpec();
    }

    /**
     * 加密 AesKey, RSA 加密
     *
     * @return base64加密字符串
     * @throws Exception
     */
    private String encryptAesKey(AesKeySpec key) throws Exception {

        byte[] encryptKey = rsa.encrypt(key.getKey(), rsaKey);
        return Base64Util.encode(encryptKey);
    }


    private String encryptBody(byte[] content, AesKeySpec aesKey) throws Exception {
        byte[] encryptData = aes.encrypt(content, aesKey);
        return Base64Util.encode(encryptData);
    }


    private String encryptIv(AesKeySpec aesKey) throws Exception {

        byte[] iv = rsa.encrypt(aesKey.getIv(), rsaKey);
        return Base64Util.encode(iv);
    }


    /**
     * Server reply wrapper: c is the status code and d is the Base64 ciphertext. Without a usable
     * body the defaults stay at -1 and "".
     */
    private static class ResponseEnvelope extends BaseModel {

        public static final int CODE_ENCRYPTED = 1;
        public static final int CODE_KEY_INVALID = 2;
        public static final int CODE_DEFAULT = -1;

        @Expose
        @SerializedName("c")
        int code = CODE_DEFAULT;

        @Expose
        @SerializedName("d")
        String data = "";

        /**
         * Empty or unparsable text leaves the defaults. Missing keys fall back through optInt and
         * optString to the same defaults.
         */
        public ResponseEnvelope(String data) {
            if (!TextUtils.isEmpty(data)) {

                JSONObject json = JsonUtil.parseObject(data);
                if (json != null) {
                    code = json.optInt("c", CODE_DEFAULT);
                    this.data = json.optString("d", "");
                    if (ChannelInfo.isDebugEnabled()) {
                        LogUtils.info("BG-NETWORK code: " + code + " data:" + this.data);
                    }

                }
            }
        }

        public ResponseEnvelope(byte[] data) {
            this(new String(data));
        }

        public boolean isEncrypted() {
            return code == CODE_ENCRYPTED;
        }

        public boolean isKeyInvalid() {
            return code == CODE_KEY_INVALID;
        }


    }

    /**
     * Outgoing body: d is the encrypted content, k and i are the RSA-encrypted AES key and IV, and
     * v is the RSA key version.
     */
    private static class EncryptedPayload extends BaseModel {
        @Expose
        @SerializedName("d")
        String data;
        @Expose
        @SerializedName("k")
        String key;
        @Expose
        @SerializedName("i")
        String iv;
        @Expose
        @SerializedName("v")
        int version;
    }
}
