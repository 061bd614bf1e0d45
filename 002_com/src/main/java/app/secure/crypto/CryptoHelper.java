/*
 * Builds an EncryptedResult from a CryptoSpec, a payload and a versioned key. The spec's key and
 * its signature key are each wrapped with the versioned key through KeyWrapper, and the payload is
 * transformed by Hasher under the spec. All three byte results are Codec-encoded into strings. One
 * KeyWrapper and one Hasher are created per instance and reused across calls.
 */
package app.secure.crypto;

import app.secure.crypto.codec.Codec;
import app.secure.crypto.model.EncryptedResult;
import app.secure.crypto.spec.CryptoSpec;
import app.secure.crypto.spec.VersionedKey;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class CryptoHelper {

    private KeyWrapper encoder;
    private Hasher hasher;

    public CryptoHelper() {
        encoder = new KeyWrapper();
        hasher = new Hasher();
    }

    private String encodeSpec(CryptoSpec spec, VersionedKey key) {
        byte[] wrappedKey = encoder.wrap(spec.specKey(), key);
        return Codec.encode(wrappedKey);
    }

    private String encryptPayload(byte[] src, CryptoSpec spec) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return Codec.encode(hasher.hash(src, spec));
    }

    private String encodeSignature(CryptoSpec spec, VersionedKey key) {
        final byte[] wrappedKey = encoder.wrap(spec.signatureKey(), key);
        return Codec.encode(wrappedKey);
    }

    /**
     * Null data gives an empty payload string, while the wrapped spec key and signature are still
     * produced; the key's version is copied into the result alongside the three strings.
     */
    public EncryptedResult buildResult(CryptoSpec spec, byte[] data, VersionedKey key) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        final String sp = encodeSpec(spec, key);
        String payload = "";
        if (data != null) {
            payload = encryptPayload(data, spec);
        }
        final String sign = encodeSignature(spec, key);
        return new EncryptedResult(sp, key.version(), payload, sign);
    }

}
