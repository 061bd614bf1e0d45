/*
 * Coordinates the encrypted channel. init loads the public key supplied in the config and, if one
 * was saved earlier, a stored session key. encrypt wraps request bytes into the JSON payload under
 * the active RSA key. decrypt parses the reply, checks whether the server asks for a new key, and
 * otherwise AES-decrypts the reply data. A newly fetched key replaces the session key both in
 * memory and in preferences, so later calls and later runs use it. init must run before encrypt or
 * decrypt.
 */
package com.renlaro.app.libraries.channel;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.ValueCallback;

import java.security.spec.KeySpec;

import jaldedex.ackerman.link.adat.security.util.Base64;
import jaldedex.ackerman.link.adat.security.util.Base64DecoderException;
import jaldedex.ackerman.link.exception.RSAKeyTimeOutException;

/**
 * 安全通道
 */
public class SecureChannel {
    /**
     * 最新的RSA秘钥
     */
    private static final String    KEY_SESSION_DATA    = "6CD5629F95D2B9615720B9C66C4BC0E3";
    /**
     * 秘钥的版本
     */
    private static final String    KEY_SESSION_VERSION = "412FCA664E1FA08AD808371004D6CAD4";
    /**
     * Default returned by getInt when no session version was saved; any stored version other than
     * this value leads to loading the session key.
     */
    private static final int       NO_VERSION          = Integer.MIN_VALUE + 1;

    private KeyPreferenceStore preferences;
    private Context                context;
    /**
     * 初始化时传入的公钥
     */
    private RsaKeySpec             publicKeySpec       = null;
    /**
     * 请求中带上的秘钥
     */
    private RsaKeySpec             sessionKeySpec      = null;

    private PublicKeyFetcher       keyFetcher          = new PublicKeyFetcher();
    /**
     * The encryptor and decryptor are statics shared by every channel; they hold only cipher
     * helpers and no per-channel key.
     */
    private static final RequestEncryptor REQUEST_ENCRYPTOR = new RequestEncryptor();
    private static final AesPayloadDecryptor RESPONSE_DECRYPTOR = new AesPayloadDecryptor();
    private int channelId;

    public void init(SecureChannelConfig config) throws Base64DecoderException {
        keyFetcher.setChannel(this);
        Context context = config.getContext();
        channelId = config.getChannelId();
        preferences = new KeyPreferenceStore(channelId);
        int keyVersion = config.getKeyVersion();
        String keyData = config.getPublicKey();
        keyFetcher.serverUrl = config.getServerUrl();

        // Only the application context is kept, so the channel does not hold a reference to a
        // shorter-lived context.
        this.context = context.getApplicationContext();
        // On a first init, a malformed Base64 public key throws here after channelId, preferences
        // and serverUrl are already set. publicKeySpec then stays null, so later encrypt and
        // decrypt calls fail checkInitialized.
        publicKeySpec = new RsaKeySpec(keyVersion, Base64.decode(keyData));
        int version = preferences.getInt(this.context, KEY_SESSION_VERSION, NO_VERSION);
        // A session key is restored only when both a version and a non-empty key string were
        // stored.
        if (version != NO_VERSION) {
            String sessionKeyData = preferences.getString(this.context, KEY_SESSION_DATA, "");
            if (!TextUtils.isEmpty(sessionKeyData)) {
                sessionKeySpec = new RsaKeySpec(version, Base64.decode(sessionKeyData));
            }
        }
    }

    /**
     * The in-memory key is replaced before the values are persisted. If keyData is not valid
     * Base64, decode throws first, so neither the field nor preferences change and the error is
     * only printed.
     */
    void saveKey(int version, String keyData) {
        try {
            sessionKeySpec = new RsaKeySpec(version, Base64.decode(keyData));
            preferences.saveInt(context, KEY_SESSION_VERSION, version);
            preferences.saveString(context, KEY_SESSION_DATA, keyData);
        } catch (Base64DecoderException e) {
            e.printStackTrace();
        }
    }
    public static AesKeySpec generateKeySpec() {
        return new AesKeyGenerator().generateKeySpec();
    }

    public byte[] encrypt(byte[] requestData, KeySpec keySpec) throws Exception {
        checkInitialized();
        if (keySpec instanceof AesKeySpec) {
            // getActiveKeySpec picks the fetched session key when there is one, else the key from
            // init; the returned bytes are the payload's JSON text.
            EncryptedPayload payload = REQUEST_ENCRYPTOR.encryptRequest((AesKeySpec) keySpec, requestData, getActiveKeySpec());
            return payload.toString().getBytes();
        } else {
            // Specs that are not AES give an empty array instead of an error.
            return new byte[0];
        }
    }

    private RsaKeySpec getActiveKeySpec() {
        return sessionKeySpec == null ? publicKeySpec : sessionKeySpec;
    }

    public byte[] decrypt(byte[] responseData, KeySpec keySpec) throws Exception {
        checkInitialized();
        if (keySpec instanceof AesKeySpec) {
            ServerResponse response = new ServerResponse(responseData);
            // A fetch-required reply makes the fetcher run its key request before returning true,
            // so this call throws RSAKeyTimeOutException instead of decrypting, after the new key
            // has been saved through the callback.
            if (keyFetcher.fetchPublicKey(response, new ValueCallback<Pair<Integer, String>>() {
                @Override
                public void onReceiveValue(Pair<Integer, String> pair) {
                    savePublicKey(pair);
                }

                public void savePublicKey(Pair<Integer, String> pair) {
                    saveKey(pair.first, pair.second);
                }
            })) {
                throw new RSAKeyTimeOutException();
            }
            // Any other code, including -1 from an empty reply or one without "c", goes straight
            // to decrypting the "d" field.
            return RESPONSE_DECRYPTOR.decryptPayload(response, (AesKeySpec) keySpec);
        } else {
            return new byte[0];
        }
    }
    private void checkInitialized() {
        if (publicKeySpec == null) {
            throw new IllegalStateException("You must init me with a public key first, please .");
        }
    }

}
