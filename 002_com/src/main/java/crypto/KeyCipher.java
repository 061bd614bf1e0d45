package crypto;

import app.secure.crypto.codec.core.error.CodecException;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.KeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;

/**
 * Supplies a {@link KeySpec} and encrypts/decrypts data with a given spec.
 */
public interface KeyCipher {
    /**
     * The keyspec to perform the encryption/decryption
     */
    KeySpec getKeySpec();

    /**
     * Encrypt data.
     * @param plain the plain data to be encrypted
     * @param stuff the key spec used for encryption. The same spec must be
     *              provided when reading back the data.
     * @return the encrypted data
     */
    byte[] encrypt(byte[] plain, KeySpec stuff)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException;

    /**
     * Decrypt data.
     * @param encrypted the encrypted data
     * @param stuff same stuff as used in encrypt()
     */
    byte[] decrypt(byte[] encrypted, KeySpec stuff)
            throws CodecException, InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException, JSONException;
}
