/*
 * Handles requests of type 2 by posting a fresh random id to the configured URL and reading a new
 * public key and version from the response, then handing them back through a callback.
 * SecureClient sets both the client and the url before use. The HTTP body is encrypted and the
 * response decrypted through that same client via an anonymous CryptoProvider, so the fetch itself
 * uses the client's current active key. The call is synchronous: execute() returns only after the
 * response, so the callback has run, or been skipped, before handleKeyRequest returns.
 */
package app.secure;

import android.util.Pair;
import android.webkit.ValueCallback;

import app.HttpRequests;
import app.crypto.CryptoProvider;
import app.net.HttpMethod2;
import app.net.HttpResult;
import app.secure.crypto.codec.CodecException;
import app.secure.crypto.model.EncryptedRequest;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.KeySpec;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public class KeyFetcher {

    /**
     * Set through setClient during SecureClient.initialize; the CryptoProvider below delegates to
     * it, so it must be set before handleKeyRequest runs.
     */
    private SecureClient client;
    /**
     * Assigned directly by SecureClient.initialize from the config; the key request is posted
     * here.
     */
    String url = null;

    public KeyFetcher() {
    }

    public void setClient(SecureClient client) {
        this.client = client;
    }

    /**
     * Returns true for every type-2 request, whether the fetch succeeded or not, and false for any
     * other type, which the caller then decrypts normally.
     */
    boolean handleKeyRequest(EncryptedRequest wantio, final ValueCallback<Pair<Integer, String>> callback) {
        // 类型为2时从服务端拉取新的公钥
        if (wantio.type == 2) {
            byte[] payload = null;
            final JSONObject body = new JSONObject();
            try {
                // A new random UUID per call gives each key request a distinct id in its JSON
                // body.
                body.put("id", UUID.randomUUID().toString());
                payload = body.toString().getBytes("utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            final HttpResult result = HttpRequests.create(url)
                    .method(HttpMethod2.POST)
                    .connectTimeout(10000)
                    .readTimeout(10000)
                    .body(payload)
                    .cryptoProvider(new CryptoProvider() {
                        @Override
                        public KeySpec spec() {
                            // Each request gets a freshly generated spec from the static factory
                            // method, so no spec is shared between requests.
                            return SecureClient.createSpec();
                        }

                        @Override
                        public byte[] encrypt(byte[] src, KeySpec spec) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
                            return client.encrypt(src, spec);
                        }

                        @Override
                        public byte[] decrypt(byte[] src, KeySpec spec) throws CodecException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
                            return client.decrypt(src, spec);
                        }
                    })
                    .execute();
            // The callback fires only on a successful result whose body parses as JSON; a missing
            // publicKey becomes an empty string and a missing version becomes 0.
            if (result.isSuccess()) {
                try {
                    String data = new String(result.getBody());
                    JSONObject rst = new JSONObject(data);
                    JSONObject dataJson = rst.optJSONObject("data");
                    String publicKey = dataJson.optString("publicKey", "");
                    int version = dataJson.optInt("version",0);
                    callback.onReceiveValue(new Pair<>(version, publicKey));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return true;
        }
        return false;
    }
}
