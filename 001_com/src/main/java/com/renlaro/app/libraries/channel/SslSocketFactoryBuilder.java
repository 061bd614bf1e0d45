/*
 * Builds an SSL socket factory whose trust comes only from one CA certificate given as PEM text.
 * build parses the certificate and puts it into an empty in-memory key store. It then initialises
 * a trust manager from that store and creates an SSLContext for the chosen protocol. The setters
 * return the builder so calls can be chained. build returns Object and never throws: on success
 * the result is an SSLSocketFactory, and on failure it is a ChannelException with an SSL error
 * code, so callers must check the type.
 */
package com.renlaro.app.libraries.channel;

import android.text.TextUtils;

import cn.gardero.im.channel.exception.ChannelException;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class SslSocketFactoryBuilder {

    private String pemCertificate;
    /**
     * Protocol name passed to SSLContext.getInstance. An unsupported name ends in the
     * NoSuchAlgorithmException branch.
     */
    private String protocol = "TLS";

    public SslSocketFactoryBuilder setPemCertificate(String pemCertificate) {
        this.pemCertificate = pemCertificate;
        return this;
    }

    public SslSocketFactoryBuilder setProtocol(String protocol) {
        this.protocol = protocol;
        return this;
    }

    public Object build() {
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            // The PEM text becomes bytes in the platform default charset. generateCertificate
            // reads one certificate from the stream, so only the first of several is used.
            InputStream caInput = new BufferedInputStream(new ByteArrayInputStream(pemCertificate.getBytes()));
            Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
            } finally {
                // The stream is closed even when parsing fails, and an IOException from close
                // lands in the IOException branch.
                caInput.close();
            }

            //Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading from a null stream creates an empty key store. This must happen before
            // setCertificateEntry, which throws KeyStoreException on a store that has not been
            // loaded.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            //Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            //Create an SSLContext that uses our TrustManager
            SSLContext context = SSLContext.getInstance(protocol);
            // Null key managers mean no client certificate is offered, and a null SecureRandom
            // selects the default source.
            context.init(null, tmf.getTrustManagers(), null);

            return context.getSocketFactory();

        } catch (CertificateException e) {
            // Logs only whether the PEM text is empty, never its content.
            ImLog.warn("SSL", "Fail to create SSLSocketFactory." + "Occur CertificateException mRaw "
                    + TextUtils.isEmpty(pemCertificate));
            ImLog.warn("SSL", e);
            return new ChannelException(ChannelException.ERROR_CODE_SSL_CERTIFICATE_EXCEPTION, e.getMessage());
        } catch (IOException e) {
            ImLog.warn("SSL", "Fail to create SSLSocketFactory." + "Occur IOException close");
            ImLog.warn("SSL", e);
            return new ChannelException(ChannelException.ERROR_CODE_SSL_IO_EXCEPTION, e.getMessage());
        } catch (KeyStoreException e) {
            ImLog.warn("SSL", "Fail to create SSLSocketFactory." + "Occur KeyStoreException");
            ImLog.warn("SSL", e);
            return new ChannelException(ChannelException.ERROR_CODE_SSL_KEYSTORE_EXCEPTION, e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            ImLog.warn("SSL", "Fail to create SSLSocketFactory." + "Occur NoSuchAlgorithmException");
            ImLog.warn("SSL", e);
            return new ChannelException(ChannelException.ERROR_CODE_SSL_NO_SUCH_ALGORITHM_EXCEPTION, e.getMessage());
        } catch (KeyManagementException e) {
            ImLog.warn("SSL", "Fail to create SSLSocketFactory." + "Occur KeyManagementException");
            ImLog.warn("SSL", e);
            return new ChannelException(ChannelException.ERROR_CODE_SSL_KEY_MANAGEMENT_EXCEPTION, e.getMessage());
        } catch (Throwable e) {
            // Catches anything else, such as the NullPointerException raised when build runs
            // without a certificate. This branch logs nothing before returning.
            return new ChannelException(ChannelException.ERROR_CODE_SSL_UNKNOWN_EXCEPTION, e.getMessage());
        }
    }
}
