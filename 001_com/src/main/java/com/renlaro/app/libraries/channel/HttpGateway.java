/*
 * Sends each request as a JSON POST and turns the reply into a NetResponse, reporting start,
 * finish or failure to an optional listener under a per-request UUID. The builder gets a
 * CryptoSupport as response parser, which wraps a SecureChannel configured at construction with a
 * decoded key constant and a key-fetch URL on the CORE host. Transport errors are folded into the
 * parsed error, and any exception yields a synthetic failed response instead of propagating.
 */
package com.renlaro.app.libraries.channel;

import android.app.Application;

import cn.gardero.netadapter.host.NGEnv;

import java.io.File;
import java.nio.charset.Charset;
import java.security.spec.KeySpec;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import jaldedex.ackerman.link.http.HttpMethod;
import jaldedex.ackerman.link.http.HttpResponse;

/**
 * 业务网关
 */
public class HttpGateway implements RequestHandler {

    private static final String RELEASE_KEY = "YOUR_RELEASE_KEY";

    private static final String DEBUG_KEY = "YOUR_DEBUG_KEY";

    /**
     * 获取密钥的地址
     */
    private static String securityKeyUrl() {
        // Joins CORE's resolved host, File.separator (a slash on Android) and the getSecurityKey
        // path with its query; the split literal joins into cver=1.0.0.
        String url = ChannelHost.CORE.getHost(NGEnv.ONLINE) + File.separator + "client/1/config.getSecurityKey?df=adat&cver=1" +
            ".0.0&os=android";
        return url;
    }

    /**
     * 加密
     */
    private final CryptoSupport crypto;

    private final NetworkInitializer.NetworkEventListener listener;

    public HttpGateway(NetworkInitializer.NetworkEventListener listener) {
        // The cipher is initialized here, so building a gateway needs AppContext's application to
        // be available.
        this.crypto = new CryptoSupport();
        this.listener = listener;
    }

    @Override
    public NetResponse execute(@android.support.annotation.NonNull HttpClient request) {
        // One UUID ties together the onInfo, onRequestFinished or onError calls for this request.
        String requestUuid = UUID.randomUUID().toString();
        if (listener != null) {
            listener.onInfo(request.getApiName(), request.getVersion(), requestUuid);
        }

        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json; charset=utf-8");
            String requestBody = request.getBodyString();
            // Every request is a POST with 10-second read and connect timeouts and redirects not
            // followed.
            HttpRequestBuilder.Builder builder = HttpRequestBuilder.create(request.getUrl())
                .setMethod(HttpMethod.POST)
                .setTimeout(10 * 1000).setConnectTimeout(10 * 1000).setFollowRedirects(false)
                .setBodyBytes(requestBody.getBytes(Charset.defaultCharset()))
                .setHeaders(headers).setResponseParser(crypto);
            // Any API name containing "mock" gets a null CryptoHandler in place of the crypto
            // parser.
            if (request.getApiName() != null && request.getApiName().contains("mock")) {
                builder.setResponseParser((CryptoHandler) null);
            }
            HttpResponse response = builder.execute();
            NetResponse channelResponse = NetResponse.parseResponse(request, response.getCode(), response.getBody());
            NetResponse.NetError error = channelResponse.getError();
            // When parsing reports an error and the transport also captured a throwable, a copy of
            // the error gets the cause and a name of the form originalName#rootCauseDescription,
            // and that copy replaces the response's error.
            if (error != null) {
                Throwable t = response.getError();
                if (t != null) {
                    error = error.copy();
                    error.setCause(t);
                    error.setErrorName(error.getErrorName() + "#" + ThrowableUtils.getRootCauseDescription(t));
                    channelResponse.setError(error);
                }
            }
            // The error is reported by name, or as an empty string when there is none.
            if (listener != null) {
                listener.onRequestFinished(channelResponse.isSuccess(), request.getApiName(), request.getVersion(),
                    requestUuid, response.getCostMillis(), response.getCode(), response.getMessage(),
                    error == null ? "" : error.getErrorName());
            }
            return channelResponse;
        } catch (Throwable t) {
            // Anything thrown in the try, including a failing listener callback, lands here. The
            // result is a failed response with code 408 and error AEC/10001 carrying the root
            // cause description, and onError is reported.
            LogFacade.errorObject(t);
            NetResponse channelResponse = new NetResponse();
            channelResponse.setSuccess(false);
            channelResponse.setCode(408);
            channelResponse.setError(new NetResponse.NetError("AEC", 10001, "网络竟然崩溃了",
                ThrowableUtils.getRootCauseDescription(t)));
            if (listener != null) {
                listener.onError(request.getApiName(), request.getVersion(), requestUuid, t);
            }
            return channelResponse;
        }
    }

    /**
     * Adapter that lets the request builder use SecureChannel for key generation, encryption and
     * decryption.
     */
    private static class CryptoSupport implements CryptoHandler {

        final SecureChannel cipher;

        public CryptoSupport() {
            cipher = new SecureChannel();
            try {
                Application context = AppContext.getInstance().getApplication();
                // The app id is the String hash of a fixed literal. Because ChannelHost.isSandbox
                // always returns false, DEBUG_KEY is the constant decoded. If init throws, only a
                // warning is logged, and encrypt and decrypt still delegate to this cipher.
                cipher.init(new SecureChannelConfig.Builder(context)
                    .setAppId("EXAMPLE_APP".hashCode())
                    .setVersion(1)
                    .setSecret(KeyUtils.decode(ChannelHost.CORE.isSandbox() ? RELEASE_KEY : DEBUG_KEY))
                    .setKeyUrl(securityKeyUrl())
                    .build());
            } catch (Exception e) {
                LogFacade.warnObject(e);
            }
        }

        @Override
        public KeySpec getKeySpec() {
            return SecureChannel.generateKeySpec();
        }

        @Override
        public byte[] encrypt(byte[] data, KeySpec key) throws Exception {
            return cipher.encrypt(data, key);
        }

        @Override
        public byte[] decrypt(byte[] data, KeySpec key) throws Exception {
            return cipher.decrypt(data, key);
        }
    }

}
