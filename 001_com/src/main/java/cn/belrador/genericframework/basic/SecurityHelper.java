/*
 * Declares string and byte-array cryptographic operations, together with checks for support,
 * signatures, validity, encryption state and trust. Implementations choose the algorithms; nothing
 * in this interface fixes them.
 */
package cn.belrador.genericframework.basic;

public interface SecurityHelper {

    public boolean isSupported();

    public String encrypt(String content);

    public String decrypt(String content);

    public String digest(String content);

    public byte[] encryptBytes(byte[] content);

    public byte[] decryptBytes(byte[] content);

    public String encode(String content);

    public boolean checkSignature(String content, String signature);

    public String hash(String content);

    public boolean isValid(String content);

    public boolean isEncrypted(String content);

    public boolean isTrusted(String content);

}
