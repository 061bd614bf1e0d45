/*
 * A lazily created, process-wide singleton that runs network requests on a cached thread pool and
 * returns a WeakCallbackHolder around each submitted request. The overloads that take a hostIp
 * build an HttpsRequest, and the others build an AsyncHttpRequest. Each request runs its own
 * retries and reports through its listener. The Future returned by submit is dropped, so results
 * come back only through the listener.
 */
package com.renlaro.app.libraries.channel;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求管理类
 */
public class HttpRequestManager {
    private static final String TAG = "ccp";
    private static HttpRequestManager instance;
    private ExecutorService executor;
    
    /**
     * synchronized so that two threads calling at the same time cannot create two instances, and
     * so two pools.
     */
    public static final synchronized HttpRequestManager getInstance() {
        if (instance == null) {
            instance = new HttpRequestManager();
        }
        
        return instance;
    }
    
    private HttpRequestManager() {
        // A cached pool starts a new thread whenever none is idle, so concurrent requests run side
        // by side instead of queueing.
        this.executor = Executors.newCachedThreadPool();
    }
    
    public WeakCallbackHolder execute(Context context, String url, String postBody, ResponseListener responseHandler) {
        AsyncHttpRequest asyncHttpRequest = new AsyncHttpRequest(context, url, postBody, responseHandler);
        // Argument checks run on the calling thread inside the constructor; submit then returns at
        // once, and the request runs later on a pool thread.
        this.executor.submit(asyncHttpRequest);
        return new WeakCallbackHolder(asyncHttpRequest);
    }
    
    /**
     * SSL请求
     *
     * @param hostIp          请求的Host
     * @param url             URL
     * @param postBody        POST的请求参数
     * @param responseHandler 结果处理监听器
     * @return WeakCallbackHolder
     */
    public WeakCallbackHolder execute(Context context, String hostIp, String url, String postBody, ResponseListener responseHandler) {
        // hostIp may be null or empty, in which case HttpsRequest resolves the URL's own host.
        HttpsRequest asyncHttpsRequest = new HttpsRequest(context, hostIp, url, postBody, responseHandler);
        this.executor.submit(asyncHttpsRequest);
        return new WeakCallbackHolder(asyncHttpsRequest);
    }
    
    
    /**
     * 异步执行网络请求
     *
     * @param context         context
     * @param url             url
     * @param post            post
     * @param headers         headers
     * @param responseHandler response回调
     * @return 网络请求句柄
     */
    public WeakCallbackHolder execute(
            Context context,
            String url,
            String post,
            Map<String, String> headers,
            ResponseListener responseHandler
    ) {
        // This overload and the hostIp one differ only in the type of the fourth argument (Map or
        // String), so a bare null in that position does not compile because the call is ambiguous.
        final AsyncHttpRequest asyncHttpRequest =
                new AsyncHttpRequest(context, url, post, headers, responseHandler);
        this.executor.submit(asyncHttpRequest);
        return new WeakCallbackHolder(asyncHttpRequest);
    }
    
    public WeakCallbackHolder execute(
            Context context,
            String hostIp,
            String url,
            String post,
            Map<String, String> headers,
            ResponseListener responseHandler
    ) {
        // The headers map is read later on a pool thread, so changes made to it after this call
        // may or may not be seen.
        final HttpsRequest asyncHttpsRequest =
                new HttpsRequest(context, hostIp, url, post, headers, responseHandler);
        this.executor.submit(asyncHttpsRequest);
        return new WeakCallbackHolder(asyncHttpsRequest);
    }
}
