/*
 * Wraps a single HttpRequest in a fluent builder. create(url) makes the request, each setter
 * writes one option onto it and returns the same builder for chaining, and execute or executeAsync
 * then runs it. The request object is made once per builder and reused, so calling execute twice
 * sends it twice with whatever options are set by then. Only setDebug touches shared state, a
 * static logging switch in HttpLogConfig.
 */
package com.renlaro.app.libraries.channel;

import java.nio.charset.Charset;
import java.util.Map;

import jaldedex.ackerman.link.http.HttpMethod;
import jaldedex.ackerman.link.http.HttpRequest;
import jaldedex.ackerman.link.http.HttpResponse;

/**
 * Some setters forward to an HttpRequest setter other than the one their own name suggests; e.g.
 * setListener sets the IP resolver.
 */
public class HttpRequestBuilder {

    public static Builder create(String url) {
        return new Builder(url);
    }

    public static class Builder {

        private final HttpRequest request;

        private Builder(String url) {
            request = new HttpRequest(url);
        }

        public Builder setBody(String body) {
            // The string is encoded with the platform default charset rather than a fixed one, so
            // non-ASCII bodies depend on the device setting; a null body throws
            // NullPointerException here.
            request.setBody(body.getBytes(Charset.defaultCharset()));
            return this;
        }

        public Builder setTimeout(int timeout) {
            request.setReadTimeout(timeout);
            return this;
        }

        public Builder setBodyBytes(byte[] bytes) {
            request.setBody(bytes);
            return this;
        }

        public Builder setFollowRedirects(boolean followRedirects) {
            request.setUseCaches(followRedirects);
            return this;
        }

        public Builder setHeaders(Map<String, String> headers) {
            request.setHeaders(headers);
            return this;
        }

        public Builder setRetryTimes(int retryTimes) {
            request.setMaxRetries(retryTimes);
            return this;
        }

        public Builder setConnectTimeout(int timeout) {
            request.setConnectTimeout(timeout);
            return this;
        }

        /**
         * 请求方法
         */
        public Builder setMethod(HttpMethod method) {
            request.setMethod(method);
            return this;
        }

        public Builder setCacheEnabled(boolean enabled) {
            request.setAutoHost(enabled);
            return this;
        }

        /**
         * Debug模式
         *
         * @param debug 是否开启Debug
         * @return this
         */
        public Builder setDebug(boolean debug) {
            // This changes a static flag, so it affects logging for every request in the process,
            // not only this one.
            HttpLogConfig.setDebug(debug);
            return this;
        }

        public Builder setResponseParser(CryptoHandler parser) {
            request.setCipher(parser);
            return this;
        }

        public Builder setListener(HostResolver listener) {
            request.setIpResolver(listener);
            return this;
        }


        ///////////////////////////////////////////////////////////////////////////
        // Execute
        ///////////////////////////////////////////////////////////////////////////

        /**
         * 返回构造好的请求
         *
         * @return 构造好的请求
         */
        public HttpRequest getRequest() {
            // Returns the live request rather than a copy, so changes made through it still apply
            // to later execute calls on this builder.
            return request;
        }

        /**
         * 在当前线程执行请求
         *
         * @return 请求结果
         */
        public HttpResponse execute() {
            // Runs on the calling thread and blocks it until request.execute returns.
            return request.execute();
        }

        /**
         * 异步执行请求
         *
         * @param callback 执行回调
         */
        public void executeAsync(final ResponseCallback callback) {
            // The request runs on whatever thread AppTaskExecutor supplies, and the callback
            // receives the response on that same thread, not on the caller's thread.
            AppTaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // With a null callback the request is never executed, since execute is only
                    // called inside this check.
                    if (callback != null) {
                        callback.onResponse(request.execute());
                    }
                }
            });
        }
    }
}
