/*
 * Forwards the chain's current request unchanged to the next interceptor and returns that link's
 * response.
 */
package com.renlaro.app.libraries.channel;

public class CacheChannel implements Interceptor{

    @Override
    public NetResponse intercept(Chain chain) {

        HttpClient client = chain.getRequest();

        return chain.proceed(client);
    }
}
