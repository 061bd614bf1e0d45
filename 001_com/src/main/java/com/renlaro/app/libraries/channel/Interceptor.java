/*
 * A step in a chain that either handles a request or passes it on.
 */
package com.renlaro.app.libraries.channel;

public interface Interceptor {

    NetResponse intercept(Chain chain);

    interface Chain {
        NetResponse proceed(HttpClient request);

        HttpClient getRequest();
    }
}
