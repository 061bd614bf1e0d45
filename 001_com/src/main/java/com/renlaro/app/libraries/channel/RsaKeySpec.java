package com.renlaro.app.libraries.channel;

import java.security.spec.KeySpec;

/**
 * Utility class for passing around an RSA public key and version number.
 */
public class RsaKeySpec implements KeySpec {
    /**
     * RSA public key version.
     */
    public int version = -1;

    /**
     * RSA public key.
     */
    public byte[] publicKey;

    /**
     * Creates a new RsaKeySpec.
     *
     * @param version   key version
     * @param publicKey public key
     */
    public RsaKeySpec(int version, byte[] publicKey) {
        this.version = version;
        this.publicKey = publicKey;
    }

    public int getVersion() {
        return version;
    }

    public byte[] getPublicKey() {
        return publicKey;
    }
}
