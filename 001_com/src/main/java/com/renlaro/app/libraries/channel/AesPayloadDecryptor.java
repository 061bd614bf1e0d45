/*
 * Turns a parsed server reply into plaintext: the reply's data text is Base64-decoded, and the
 * resulting bytes are AES-decrypted with the caller's key spec.
 */
package com.renlaro.app.libraries.channel;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import jaldedex.ackerman.link.adat.security.util.Base64;
import jaldedex.ackerman.link.adat.security.util.Base64DecoderException;

public class AesPayloadDecryptor {
    public byte[] decryptPayload(ServerResponse response, AesKeySpec aesKeySpec) throws Base64DecoderException, NoSuchPaddingException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException, InvalidKeyException {
        byte[] encrypted = Base64.decode(response.data);
        // A new AesCryptoCipher is built on each call; it holds no fields that change, so nothing
        // is shared between calls.
        return new AesCryptoCipher().decrypt(encrypted, aesKeySpec);
    }
}
