/*
 * Sends channel requests as JSON POSTs through an HTTP request builder, with response bodies
 * parsed by a secure channel codec. The constructor uses the online public key for the ONLINE and
 * PREPARE envs and the test key for all others. It also stores the app key that buildUrl appends
 * to each request URL. execute uses 30-second timeouts and skips the cipher for mock hosts and for
 * the token endpoint. Any thrown error becomes a failed 408 response instead of propagating.
 */
package com.renlaro.app.libraries.channel;

import android.util.Log;

import android.content.Context;
import android.support.annotation.NonNull;

import cn.gardero.netadapter.host.NGEnv;

import java.io.File;
import java.nio.charset.Charset;
import java.security.spec.KeySpec;
import java.util.HashMap;
import java.util.Map;

import jaldedex.ackerman.link.adat.security.util.Base64DecoderException;
import jaldedex.ackerman.link.http.HttpMethod;

public class ImHttpClient implements RequestHandler {
    public static final String TAG = "com.renlaro.app.libraries.channel.sb";

    private static final String KEY_ONLINE =
            "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBAIxnlHHtBEeAji26U0mWON5uTWE5+GAlXx3P9OR5OKyduEWT4A+glVWw9cZpaSjNao8u/sOwsmK7SMFJAOGj/SECAwEAAQ==";
    private static final String KEY_TEST =
            "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBAK2HLWdKR7mBtJOelpi/c05qacyAGzjvBfwdPlGymwwEFGIqaoN4AL8b5JKYhgtnDjMwz8hopPQ2WPKKqaHrdoMCAwEAAQ==";
    private String appId;
    private AdatCipherConfig cipher;

    public ImHttpClient(SdkContext appContext) {
        NGEnv env = appContext.getEnv();
        String key = env == NGEnv.ONLINE || env == NGEnv.PREPARE ? KEY_ONLINE : KEY_TEST;
        cipher = new AdatCipherConfig(key);
        appId = appContext.getAppKey();
    }

    @Override
    public NetResponse execute(@NonNull HttpClient request)  {
        try {
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/json; charset=utf-8");

            String url = buildUrl(request);
            // Read and connect timeouts are both 30,000 ms. The body string is encoded with the
            // platform default charset, and the cipher is the response parser unless one of the
            // checks below clears it.
            HttpRequestBuilder.Builder builder = HttpRequestBuilder.create(url)
                    .setMethod(HttpMethod.POST)
                    .setTimeout(30_000)
                    .setConnectTimeout(30_000)
                    .setBodyBytes(request.getBodyString().getBytes(Charset.defaultCharset()))
                    .setHeaders(headers)
                    .setResponseParser(cipher);

            // A host containing "mock" gets no response parser, and neither does the token
            // creation URL below, so those responses bypass the cipher.
            if (request.getHost() != null && request.getHost().contains("mock")) {
                builder.setResponseParser(null);
            }

            if (url.contains("/cs/app/token.create")) {
                builder.setResponseParser(null);
            }

            ImLog.formatMessage(TAG, "execute() called with: request = [" + request.getBody() + "]");
            jaldedex.ackerman.link.http.HttpResponse response = builder.execute();
            return NetResponse.parseResponse(request, response.getCode(), response.getBody());
        } catch (Throwable thr) {
            ImLog.error(TAG, thr);
            NetResponse response = new NetResponse();
            response.setSuccess(false);
            response.setCode(408);
            response.setError(new NetResponse.NetError("AEC", 10001, "网络超时了", Log.getStackTraceString(thr)));
            return response;
        }
    }

    private String buildUrl(HttpClient request) {
        // The parameters begin with '&' and are appended as they are, with no '?' added. For a URL
        // ending "?x=1" and appId "A", the result ends "?x=1&appId=A&ver=1.0&df=ra".
        String format = "&appId=%s&ver=1.0&df=ra";
        return request.getUrl() + String.format(format, appId);
    }

    /**
     * Adapts SecureChannel to the CryptoHandler interface. Failures from init, encrypt and decrypt
     * are logged and not thrown.
     */
    private static class AdatCipherConfig implements CryptoHandler {
        private SecureChannel adatCodec;

        public AdatCipherConfig(String publicKey) {
            Context context = AppContextHolder.getInstance().getContext();
            String keyUrl = buildKeyUrl();
            // The biz id is the hash code of "IM_SDK". The key URL always uses the dispatcher's
            // ONLINE host, whatever env the client runs in.
            SecureChannelConfig config = new SecureChannelConfig.Builder(context)
                    .setBizId("IM_SDK".hashCode())
                    .setMode(2)
                    .setPublicKey(publicKey)
                    .setKeyUrl(keyUrl)
                    .build();

            adatCodec = new SecureChannel();
            // A Base64DecoderException from init is logged as a warning, and construction still
            // completes.
            try {
                adatCodec.init(config);
            } catch (Base64DecoderException e) {
                ImLog.warn(TAG, e);
            }
        }

        private String buildKeyUrl() {
            return ServerHost.HOST_DISPATCHER.getHost(NGEnv.ONLINE) + File.separator + "cs/app/config.getSecurityKey?df=adat&cver=1.0.0&os=android";
        }

        @Override
        public KeySpec getKeySpec() {
            return SecureChannel.generateKeySpec();
        }

        @Override
        public byte[] encrypt(byte[] bytes, KeySpec keySpec) {
            // On failure an empty array is returned, so callers receive zero bytes rather than an
            // exception; decrypt below does the same.
            try {
                return adatCodec.encrypt(bytes, keySpec);
            } catch (Exception e) {
                ImLog.error(TAG, e);
                return new byte[0];
            }
        }

        @Override
        public byte[] decrypt(byte[] bytes, KeySpec keySpec) {
            try {
                return adatCodec.decrypt(bytes, keySpec);
            } catch (Exception e) {
                ImLog.error(TAG, e);
                return new byte[0];
            }
        }
    }
}
