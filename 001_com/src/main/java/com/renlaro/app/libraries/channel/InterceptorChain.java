/*
 * Runs a list of interceptors in order, with one chain object per position. proceed gives the
 * interceptor at its index a fresh chain for the next index, and that interceptor decides whether
 * to go further. With [CacheChannel, NetworkChannel] from index 0, CacheChannel proceeds to index
 * 1 and NetworkChannel answers without proceeding.
 */
package com.renlaro.app.libraries.channel;

import java.util.List;

public class InterceptorChain implements Interceptor.Chain {

    private int proceedCount = 0;
    private List<Interceptor> interceptors;
    private int index = 0;
    private HttpClient request;

    public InterceptorChain(List<Interceptor> interceptors, int index, HttpClient request) {
        this.interceptors = interceptors;
        this.index = index;
        this.request = request;
    }

    @Override
    public HttpClient getRequest() {
        return request;
    }

    /**
     * 处理请求
     */
    @Override
    public NetResponse proceed(HttpClient request) {
        if (index >= 0 && index < interceptors.size()) {
            proceedCount++;
            // proceedCount belongs to this chain object, so each interceptor may proceed once; a
            // second call throws.
            if (proceedCount > 1) {
                throw new RuntimeException("If we already have a stream, confirm that this is "
                                           + "the only call to chain.proceed()");
            }
            InterceptorChain newChain = new InterceptorChain(
                    interceptors,
                    index + 1,
                    request);
            Interceptor interceptor = interceptors.get(index);

            NetResponse response = interceptor.intercept(newChain);

            // A null from an interceptor stops the chain with an exception instead of being passed
            // back.
            if (response == null) {
                throw new NullPointerException(String.format("interceptor %s returned null", newChain));
            }
            return response;

        }
        // Reached when the last interceptor also calls proceed, or when the start index lies
        // outside the list.
        throw new RuntimeException("index is out of length");
    }
}
