package com.renlaro.app.libraries.channel;

import android.util.Pair;

import cn.gardero.accountsdk.base.util.Base64Util;
import cn.gardero.accountsdk.library.network.common.UpdateSubKeyFailException;

import org.json.JSONObject;

/**
 * Keeps the RSA sub key (version and key bytes) that seals the SDK's requests; a new one is
 * fetched from the server with PublicKeyRequest, sealed with the main key. The main key is the
 * server's public key that the build's setting gives under MAIN_KEY (KeyUtils); until a sub key has
 * been fetched, requests are sealed with the main key.
 */
public class RsaKeyUpdater {

    private static final String MAIN_KEY = "YOUR_ACCOUNT_SDK_KEY";

    private static final RsaKeyUpdater INSTANCE = new RsaKeyUpdater();

    private volatile Pair<Integer, byte[]> subKey;

    public static RsaKeyUpdater getInstance() {
        return INSTANCE;
    }

    /**
     * force asks for the main key (as the key fetch itself does); otherwise the sub key if one was
     * fetched.
     */
    public Pair<Integer, byte[]> getKeyPair(boolean force) {
        Pair<Integer, byte[]> key = subKey;
        if (force || key == null) {
            String mainKey = KeyUtils.decode(MAIN_KEY);
            return new Pair<>(0, mainKey == null ? new byte[0] : Base64Util.decode(mainKey));
        }
        return key;
    }

    /**
     * Fetches a sub key only when none is held yet.
     */
    public void prepareSubKey() throws UpdateSubKeyFailException {
        if (subKey == null) {
            updateSubKey();
        }
    }

    public synchronized void updateSubKey() throws UpdateSubKeyFailException {
        Response response = new PublicKeyRequest().fetchPublicKey();
        JSONObject data = response != null ? response.getData() : null;
        if (response == null || !response.isSuccess() || data == null) {
            throw new UpdateSubKeyFailException(response != null ? response.getDesc() : "no response");
        }
        String publicKey = data.optString("publicKey", "");
        if (publicKey.isEmpty()) {
            throw new UpdateSubKeyFailException("empty public key");
        }
        subKey = new Pair<>(data.optInt("version", 0), Base64Util.decode(publicKey));
    }
}
