/*
 * Implements SecurityHelper by forwarding every call to an optional delegate set through
 * setDelegate. With no delegate it passes data through: string and byte transforms return their
 * input unchanged, isValid and isTrusted report true, isEncrypted and checkSignature report false,
 * digest returns null, and isSupported throws.
 */
package cn.belrador.genericframework.basic;

public class DelegatingSecurityPolicy implements SecurityHelper {

    /**
     * May be null; each method checks it on every call, so a delegate can be swapped or cleared at
     * runtime and later calls follow the new value.
     */
    private SecurityHelper delegate;

    public SecurityHelper getDelegate() {
        return delegate;
    }

    public void setDelegate(SecurityHelper delegate) {
        this.delegate = delegate;
    }

    @Override
    public String encrypt(String text) {
        return delegate != null ? delegate.encrypt(text) : text;
    }

    @Override
    public String decrypt(String text) {
        return delegate != null ? delegate.decrypt(text) : text;
    }

    @Override
    public String hash(String text) {
        return delegate != null ? delegate.hash(text) : text;
    }

    @Override
    public String encode(String original) {
        return delegate != null ? delegate.encode(original) : original;
    }

    @Override
    public byte[] encryptBytes(byte[] original) {
        return delegate != null ? delegate.encryptBytes(original) : original;
    }

    @Override
    public byte[] decryptBytes(byte[] encrypted) {
        return delegate != null ? delegate.decryptBytes(encrypted) : encrypted;
    }

    @Override
    public boolean isValid(String text) {
        return delegate == null || delegate.isValid(text);
    }

    @Override
    public boolean isEncrypted(String text) {
        return delegate != null && delegate.isEncrypted(text);
    }

    @Override
    public boolean isTrusted(String path) {
        return delegate == null || delegate.isTrusted(path);
    }

    @Override
    public boolean checkSignature(String path, String signature) {
        return delegate != null && delegate.checkSignature(path, signature);
    }

    @Override
    public String digest(String path) {
        return delegate != null ? delegate.digest(path) : null;
    }

    @Override
    public boolean isSupported() {
        // Unlike the other methods there is no fallback here, so calling this before setDelegate
        // fails with a RuntimeException.
        if (delegate == null) {
            throw new RuntimeException("SecurityManager#isRootedSecurity(), Delegate should not be null");
        }
        return delegate.isSupported();
    }
}
