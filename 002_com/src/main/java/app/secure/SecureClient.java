/*
 * Encrypts outgoing payloads and decrypts responses using a versioned public key, and replaces
 * that key when the server asks. initialize must run first: it builds Storage, decodes the
 * configured key, and restores any saved key, which then takes precedence through activeKey.
 * decrypt wraps the response in an EncryptedRequest; if KeyFetcher reports a type-2 request, it
 * fetches and saves a new key through saveKey and then throws CryptoException so the caller
 * retries with that key.
 */
package app.secure;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.ValueCallback;

import app.error.CryptoException;
import app.secure.config.ClientConfig;
import app.secure.crypto.CryptoHelper;
import app.secure.crypto.PayloadCipher;
import app.secure.crypto.SpecFactory;
import app.secure.crypto.codec.Codec;
import app.secure.crypto.codec.CodecException;
import app.secure.crypto.model.EncryptedRequest;
import app.secure.crypto.spec.CryptoSpec;
import app.secure.crypto.spec.VersionedKey;
import app.secure.crypto.storage.Storage;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.KeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;

public class SecureClient {

    private Context context;
    private int storageMode;
    private Storage storage;

    private static final CryptoHelper cryptoHelper = new CryptoHelper();

    private VersionedKey publicKey = null;

    private VersionedKey cachedKey = null;

    private static final PayloadCipher payloadCipher = new PayloadCipher();

    private KeyFetcher keyFetcher = new KeyFetcher();

    public SecureClient() {
    }

    /**
     * Static so the anonymous provider in KeyFetcher can call it without holding an instance; each
     * call builds a new SpecFactory.
     */
    public static CryptoSpec createSpec() {
        final SpecFactory factory = new SpecFactory();
        return factory.createSpec();
    }

    /**
     * Once a key has been fetched at runtime or restored from storage, it overrides the configured
     * key for all later encryption.
     */
    private VersionedKey activeKey() {
        return cachedKey == null ? publicKey : cachedKey;
    }

    /**
     * Only publicKey is checked because initialize always sets it when decoding succeeds, while
     * cachedKey is optional.
     */
    private void checkInitialized() {
        if (publicKey == null) {
            throw new IllegalStateException("You must init me with a public key first, please .");
        }
    }

    /**
     * Decoding happens first, so if it throws, neither the in-memory key nor the stored version
     * and string are changed.
     */
    void saveKey(int version, String publicKey) {
        try {
            cachedKey = new VersionedKey(version, Codec.decode(publicKey));
            storage.saveInt(context, "412FCA664E1FA08AD808371004D6CAD4", version);
            storage.saveString(context, "6CD5629F95D2B9615720B9C66C4BC0E3", publicKey);
        } catch (CodecException e) {
            e.printStackTrace();
        }
    }

    public void initialize(ClientConfig config) throws CodecException {
        // KeyFetcher's provider calls back into this client, so the link is made before any
        // request can be sent.
        keyFetcher.setClient(this);

        Context context = config.context();
        storageMode = config.storageMode();
        storage = new Storage(storageMode);

        int version = config.version();
        String keyString = config.keyString();
        keyFetcher.url = config.url();
        this.context = context.getApplicationContext();
        this.publicKey = new VersionedKey(version, Codec.decode(keyString));
        // 检查存储的缓存key是否存在
        int cv = storage.getInt(this.context, "412FCA664E1FA08AD808371004D6CAD4", -2147483647);
        if (cv != -2147483647) {
            String encodedKey = storage.getString(this.context, "6CD5629F95D2B9615720B9C66C4BC0E3", "");
            if (!TextUtils.isEmpty(encodedKey)) {
                this.cachedKey = new VersionedKey(cv, Codec.decode(encodedKey));
            }
        }
    }

    public byte[] encrypt(byte[] payload, KeySpec spec) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        checkInitialized();
        // Any spec that is not a CryptoSpec yields an empty array; otherwise the EncryptedResult
        // is serialized with toString and getBytes.
        if (spec instanceof CryptoSpec) {
            return cryptoHelper.buildResult((CryptoSpec) spec, payload, activeKey()).toString().getBytes();
        }
        return new byte[]{};
    }

    public byte[] decrypt(byte[] src, KeySpec spec) throws CodecException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        checkInitialized();
        if (spec instanceof CryptoSpec) {
            final EncryptedRequest wantio = new EncryptedRequest(src);

            // The whole fetch, including the save callback, runs synchronously inside this call,
            // so when CryptoException reaches the caller, cachedKey already holds the new key if
            // the fetch succeeded.
            if (keyFetcher.handleKeyRequest(wantio, new ValueCallback<Pair<Integer, String>>() {
                @Override
                public void onReceiveValue(Pair<Integer, String> value) {
                    saveKey(value.first, value.second);
                }
            })) {
                throw new CryptoException();// 抛出异常表示需要重试
            }

            // Only non-type-2 responses reach the payload cipher.
            return payloadCipher.decrypt(wantio, (CryptoSpec) spec);
        }

        return new byte[]{};
    }
}
