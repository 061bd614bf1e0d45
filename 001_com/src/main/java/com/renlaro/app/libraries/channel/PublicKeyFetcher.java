/*
 * Fetches a new public key from the server when a parsed reply carries the fetch-required status
 * code. It posts a small JSON body with a random id to serverUrl and sends the request and reply
 * through the owning SecureChannel's encrypt and decrypt by way of a CryptoHandler. It then hands
 * the returned version and Base64 key string to a callback. Both serverUrl and the channel must be
 * set before a fetch, as SecureChannel.init does.
 */
package com.renlaro.app.libraries.channel;

import android.util.Pair;
import android.webkit.ValueCallback;

import java.security.spec.KeySpec;
import java.util.UUID;

import jaldedex.ackerman.link.http.HttpMethod;
import jaldedex.ackerman.link.http.HttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class PublicKeyFetcher {
    /**
     * Status values compared against ServerResponse.code; only STATUS_FETCH_REQUIRED is checked in
     * this class.
     */
    public static final int     STATUS_SUCCESS        = 1 ;
    public static final int     STATUS_FETCH_REQUIRED = 2 ;
    public static final int     STATUS_FAILED         = -1 ;

    String serverUrl = null;

    private SecureChannel channel;

    /**
     * Returns false only when the reply's code is not 2. Otherwise it returns true after the fetch
     * attempt, whether or not that attempt succeeded, and SecureChannel treats true as a reason to
     * stop decrypting.
     */
    boolean fetchPublicKey(ServerResponse response, final ValueCallback<Pair<Integer,String>> callback) {
        if (response.code == STATUS_FETCH_REQUIRED) {
            byte[] data = null;
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("id", UUID.randomUUID().toString());
                // If building the body fails, the exception is only printed, and data stays null
                // and is passed on as the body.
                data = jsonObject.toString().getBytes("utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            HttpResponse httpResponse = HttpRequestBuilder.create(serverUrl)
                .setMethod(HttpMethod.POST)
                .setTimeout(10000)
                .setConnectTimeout(10000)
                .setBodyBytes(data)
                .setResponseParser(new CryptoHandler() {
                    @Override
                    public KeySpec getKeySpec() {
                        // A new AES key and IV are generated each time the handler asks for a
                        // spec.
                        return SecureChannel.generateKeySpec();
                    }

                    @Override
                    public byte[] encrypt(byte[] data, KeySpec keySpec) throws Exception {
                        return channel.encrypt(data, keySpec);
                    }

                    @Override
                    public byte[] decrypt(byte[] data, KeySpec keySpec) throws Exception {
                        return channel.decrypt(data, keySpec);
                    }
                })
                .execute();
            if (httpResponse.isSuccess()) {
                try {
                    JSONObject dataObject = new JSONObject(new String(httpResponse.getBody()));
                    // A reply without a "data" object makes dataObject null; such a reply is
                    // treated as a failed fetch.
                    dataObject = dataObject.optJSONObject("data");
                    if (dataObject == null) {
                        return true;
                    }
                    // Missing fields fall back to an empty key string and version 0, and those
                    // values are still passed to the callback.
                    String publicKey = dataObject.optString("publicKey", "");
                    int version = dataObject.optInt("version", 0);
                    callback.onReceiveValue(new Pair<>(version, publicKey));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return true;
        } else {
            return false;
        }
    }

    public void setChannel(SecureChannel channel) {this.channel = channel;}
}
