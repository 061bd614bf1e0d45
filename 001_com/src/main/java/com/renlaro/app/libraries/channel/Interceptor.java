package com.renlaro.app.libraries.channel;

/**
 * One link in a request chain; may answer itself or pass on.
 */
public interface Interceptor {

    EmptyResponse2 intercept2(Chain chain);

    interface Chain {
        EmptyResponse2 proceed(HttpClient request);

        HttpClient getRequest();
    }
}
