/*
 * Process-wide entry point that runs requests through a chain of interceptors chosen per channel.
 * registerChannel stores a network interceptor, a cache interceptor and a logger for a channel id,
 * and addInterceptor appends custom interceptors. For each call, doRequest builds the chain in
 * this order: the custom interceptors, then the cache interceptor for cache modes 1 and 2, then
 * the network interceptor. request runs the chain synchronously and logs the outcome, while
 * requestAsync runs it on a shared thread pool and hands the response to a dispatcher. The batch
 * methods collect several responses and post one completion to the main thread.
 */
package com.renlaro.app.libraries.channel;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;
import android.util.SparseArray;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class NetClient {

    /**
     * Lazy holder: the instance is created when getInstance first touches this class, and the
     * JVM's class initialisation makes that creation thread-safe.
     */
    private static class InstanceHolder {
        private static final NetClient instance = new NetClient();
    }

    /**
     * The value -1 means no default channel; it matches RequestType.TYPE_DEFAULT, the value
     * request checks for.
     */
    private int defaultChannel = -1;
    /**
     * Replaced by setExecutor. Tasks already submitted stay with the executor they were given to.
     */
    private Executor executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Both arrays are keyed by channel id and filled together by registerChannel, so every
     * registered channel has one cache interceptor and one network interceptor.
     */
    private final SparseArray<Interceptor> cacheInterceptors = new SparseArray<Interceptor>();
    private final SparseArray<Interceptor> networkInterceptors = new SparseArray<Interceptor>();
    /**
     * Custom interceptors for each channel, which run in the order they were added and ahead of
     * the cache and network interceptors.
     */
    private Map<Integer, List<Interceptor>> interceptors = new ConcurrentHashMap<Integer, List<Interceptor>>();

    public static NetClient getInstance() {
        return InstanceHolder.instance;
    }

    private NetClient() {
        createExecutor();
    }

    private void createExecutor() {
        int poolSize = Runtime.getRuntime().availableProcessors();
        // Example: with 4 processors the pool has 5 core threads and at most 9, idle extra threads
        // end after one second, and waiting tasks queue without a limit.
        executor = new ThreadPoolExecutor(poolSize + 1, poolSize * 2 + 1, 1, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(),
            new ThreadFactory() {
                @Override
                public Thread newThread(@NonNull Runnable r) {
                    // Threads are plain new Thread objects with the default name and priority.
                    return new Thread(r);
                }
            }, new ThreadPoolExecutor.DiscardOldestPolicy());
    }

    /**
     * 设置默认渠道, 仅在请求未指定渠道时使用
     */
    @Deprecated
    public void setDefaultChannel(int channel) {
        // request reads this only while a request's channel is still -1.
        defaultChannel = channel;
    }

    /**
     * 自定义线程池
     */
    public void setExecutor(Executor executor) {
        this.executor = executor;
    }

    /**
     * 注册渠道
     */
    public void registerChannel(int channel, RequestHandler handler, NetLog.Logger logger) {
        // Registering the same channel again replaces its handler, cache interceptor and logger. A
        // cache interceptor is created for every channel but joins the chain only for cache modes
        // 1 and 2.
        networkInterceptors.put(channel, new NetworkChannel(handler));
        cacheInterceptors.put(channel, new CacheChannel());
        NetLog.loggers.put(channel, logger);
    }

    public void addInterceptor(int channel, Interceptor interceptor) {
        // The list is created on first use and then grown in place. doRequest copies it before
        // appending, so the registered list never holds the cache or network interceptor.
        List<Interceptor> list = interceptors.get(channel);
        if (list == null) {
            list = new ArrayList<>();
        }
        list.add(interceptor);
        interceptors.put(channel, list);
    }

    /**
     * 请求网络
     */
    private NetResponse doRequest(HttpClient request) {
        // 获取请求的渠道
        final int requestChannel = request.getChannel();

        List<Interceptor> list = interceptors.get(requestChannel);
        if (list == null) {
            list = new ArrayList<>();
        } else {
            // 复制一份, 避免把本次请求的拦截器追加到已注册的列表中
            list = new ArrayList<>(list);
        }

        // MODE_0, and any value other than 1 or 2, skips the cache interceptor and goes straight
        // to the network interceptor.
        if (request.getCachePolicy() == CacheMode.MODE_1 || request.getCachePolicy() == CacheMode.MODE_2) {
            // 缓存策略为 MODE_1 或 MODE_2 时, 才添加缓存拦截器
            Interceptor interceptor = cacheInterceptors.get(requestChannel);
            list.add(interceptor);
        }

        // 网络拦截器永远存在
        Interceptor interceptor = networkInterceptors.get(requestChannel);
        // Appended last, so the network interceptor always ends the chain, after the custom and
        // cache interceptors.
        list.add(interceptor);

        // The chain starts at index 0. That is the first custom interceptor, or the cache or
        // network interceptor when the channel has no custom ones.
        return new InterceptorChain(list, 0, request).proceed(request);
    }

    /**
     * 同步请求
     */
    public NetResponse request(HttpClient request) {
        // Fills in the default channel only when the request has none. This changes the request
        // object itself, so the channel stays set on later use.
        if (request.getChannel() == -1 && defaultChannel != -1) {
            request.setChannel(defaultChannel);
        }
        NetLog.logDebug(request.getChannel(), "NGNet#onRequest: %s", request.toString());
        // Exceptions from the chain are not caught here; requestAsync and batchRequest catch them.
        NetResponse OK = doRequest(request);
        if (OK.isSuccess()) {
            NetLog.logInfo(request.getChannel(), "NGNet#onSuccess: %s ==> %s", request.toString(), OK.getData());
        } else {
            NetLog.logWarn(request.getChannel(), "NGNet#onFailure: %s ==> %s %s",
                request.toString(),
                OK.getError().getFullCode(),
                OK.getError().getMessage());
        }
        return OK;
    }

    /**
     * 异步请求
     */
    public <T> void requestAsync(final HttpClient request, final DataResultCallback<T> callback) {
        // Returns at once and runs the request on the pool. The response reaches the callback
        // through CallbackDispatcher, and the request's thread mode decides which thread the
        // callback runs on.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final NetResponse response = request(request);
                    CallbackDispatcher.dispatch(request, response, callback);

                    // MODE_2 下首次拿到的是缓存数据时, 再请求一次
                    if (request.getCachePolicy() == CacheMode.MODE_2 && response.isFromCache()) {
                        NetResponse networkResponse = request(request);
                        CallbackDispatcher.dispatch(request, networkResponse, callback);
                    }
                } catch (Throwable throwable) {
                    NetResponse OK = new NetResponse();
                    OK.setSuccess(false);
                    OK.setError(NetErrorCode.UNKNOWN_ERROR);
                    NetLog.logWarn(request.getChannel(), "NGNet#onThrowable: %s ==> %s exception: %s",
                        request.toString(),
                        OK.getError().getFullCode(),
                        OK.getError().getMessage(),
                        Log.getStackTraceString(throwable));
                    CallbackDispatcher.dispatch(request, OK, callback);
                }
            }
        });
    }

    /**
     * 异步请求
     */
    public <T> void requestAsync(final HttpClient request, final ResponseDataCallback<T> callback) {
        // Same flow as the DataResultCallback overload, but the callback also receives the raw
        // response.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final NetResponse response = request(request);
                    // The MODE_2 repeat and the catch below follow the same rules as the
                    // DataResultCallback form.
                    ResponseDispatcher.dispatch(request, response, callback);

                    // MODE_2 下首次拿到的是缓存数据时, 再请求一次
                    if (request.getCachePolicy() == CacheMode.MODE_2 && response.isFromCache()) {
                        NetResponse networkResponse = request(request);
                        ResponseDispatcher.dispatch(request, networkResponse, callback);
                    }
                } catch (Throwable throwable) {
                    NetResponse OK = new NetResponse();
                    OK.setSuccess(false);
                    OK.setError(NetErrorCode.UNKNOWN_ERROR);
                    NetLog.logWarn(request.getChannel(), "NGNet#onThrowable: %s ==> %s exception: %s",
                        request.toString(),
                        OK.getError().getFullCode(),
                        OK.getError().getMessage(),
                        Log.getStackTraceString(throwable));
                    ResponseDispatcher.dispatch(request, OK, callback);
                }
            }
        });
    }

    /**
     * Each requestWithType method overwrites any channel already on the request with its own
     * constant, then calls the DataResultCallback form of requestAsync.
     */
    public <T> void requestWithType0(HttpClient request, DataResultCallback<T> callback) {
        request.setChannel(RequestType.TYPE_0);
        requestAsync(request, callback);
    }

    public <T> void requestWithType1(HttpClient request, DataResultCallback<T> callback) {
        request.setChannel(RequestType.TYPE_1);
        requestAsync(request, callback);
    }

    public <T> void requestWithType2(HttpClient request, DataResultCallback<T> callback) {
        request.setChannel(RequestType.TYPE_2);
        requestAsync(request, callback);
    }

    public <T> void requestWithType3(HttpClient request, DataResultCallback<T> callback) {
        request.setChannel(RequestType.TYPE_3);
        requestAsync(request, callback);
    }

    public <T> void requestWithType4(HttpClient request, DataResultCallback<T> callback) {
        request.setChannel(RequestType.TYPE_4);
        requestAsync(request, callback);
    }

    public <T> void requestWithType5(HttpClient request, DataResultCallback<T> callback) {
        request.setChannel(RequestType.TYPE_5);
        requestAsync(request, callback);
    }

    public <T> void requestWithType6(HttpClient request, DataResultCallback<T> callback) {
        request.setChannel(RequestType.TYPE_6);
        requestAsync(request, callback);
    }

    public <T> void requestWithType7(HttpClient request, DataResultCallback<T> callback) {
        request.setChannel(RequestType.TYPE_7);
        requestAsync(request, callback);
    }

    /**
     * Uses TYPE_8_ALIAS, whose value 8 equals TYPE_8, so this method and requestWithType8Alias
     * behave the same.
     */
    public <T> void requestWithType8(HttpClient request, DataResultCallback<T> callback) {
        request.setChannel(RequestType.TYPE_8_ALIAS);
        requestAsync(request, callback);
    }

    public <T> void requestWithType8Alias(HttpClient request, DataResultCallback<T> callback) {
        request.setChannel(RequestType.TYPE_8_ALIAS);
        requestAsync(request, callback);
    }

    /**
     * 批请求
     */
    public void batchRequest(List<HttpClient> requestBuilders, final BatchCallback callback, final boolean stopOnFailure) {
        // A null list counts as empty. The result map is sized to the number of requests.
        final int requestSize = requestBuilders == null ? 0 : requestBuilders.size();
        final Map<HttpClient, NetResponse> responseList = new HashMap<HttpClient, NetResponse>(requestSize);
        // When there is nothing to run, onComplete is still posted to the main thread, with an
        // empty map.
        if (requestBuilders == null || requestBuilders.isEmpty()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onComplete(responseList);
                }
            });
            return;
        }

        // Copy holding the requests still outstanding; each task removes its own request when it
        // finishes.
        final List<HttpClient> requestList = new ArrayList<HttpClient>(requestBuilders);
        // Becomes non-empty once completion has been posted. It is checked under its own lock, so
        // onComplete is posted at most once and no task writes to the map after that.
        final List<Object> responseReceived = new CopyOnWriteArrayList<Object>();
        boolean hasComplete = false;
        // Each request gets its own pool task, so requests run in parallel and can finish in any
        // order.
        for (final HttpClient request : requestBuilders) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    NetResponse OK = new NetResponse();
                    try {
                        // A URL that begins with mtop, in any letter case, is moved to channel
                        // TYPE_1 before sending. A null URL throws here and is recorded as a
                        // failure.
                        if (request.getUrl().toLowerCase().startsWith("mtop")) {
                            request.setChannel(RequestType.TYPE_1);
                        }
                        OK = request(request);
                    } catch (Throwable throwable) {
                        OK.setCode(-1);
                        OK.setSuccess(false);
                        OK.setError(NetErrorCode.ERR_JSON_PARSE);
                    } finally {
                        boolean isLastResponse = false;
                        synchronized (responseReceived) {
                            if (responseReceived.isEmpty()) {
                                requestList.remove(request);
                                responseList.put(request, OK);

                                // Example: three requests with stopOnFailure true, and the second
                                // to finish fails. onComplete then receives two entries and the
                                // third result is left out. With stopOnFailure false it waits for
                                // all three.
                                isLastResponse = requestList.isEmpty() || (stopOnFailure && !OK.isSuccess());
                                if (isLastResponse) {
                                    responseReceived.add(new Object());

                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onComplete(responseList);
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            });
            hasComplete = true;
        }

        if (!hasComplete) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onComplete(responseList);
                }
            });
        }
    }

    /**
     * 批请求
     */
    public <T> void batchRequest(List<HttpClient> requestBuilderList, final BatchRequestHandler batch) {
        // A null list counts as empty, and an empty batch still posts onComplete with an empty
        // map.
        final int requestSize = requestBuilderList == null ? 0 : requestBuilderList.size();
        final Map<HttpClient, NetResponse> responseList = new HashMap<>(requestSize);
        if (requestBuilderList == null || requestBuilderList.isEmpty()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    batch.onComplete(responseList);
                }
            });
            return;
        }

        final List<HttpClient> requestList = new ArrayList<>(requestBuilderList);
        final List<Object> responseReceived = new CopyOnWriteArrayList<>();
        final List<HttpClient> requests = requestBuilderList;

        // All requests run one after another on a single pool task, in list order.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (final HttpClient request : requests) {
                    NetResponse OK = new NetResponse();
                    try {
                        // Here mtop may appear anywhere in the URL, in any letter case.
                        if (request.getUrl().toLowerCase().contains("mtop")) {
                            request.setChannel(RequestType.TYPE_1);
                        }
                        // Goes through the handler's sendRequest, which a subclass can override;
                        // by default it is the synchronous request.
                        OK = batch.sendRequest(request);
                    } catch (Throwable throwable) {
                        OK.setCode(-1);
                        OK.setSuccess(false);
                        OK.setError(NetErrorCode.ERR_JSON_PARSE);
                    } finally {
                        boolean isLastResponse = false;
                        synchronized (responseReceived) {
                            if (responseReceived.isEmpty()) {
                                requestList.remove(request);
                                responseList.put(request, OK);

                                // Unlike the BatchCallback form, any failure always ends the
                                // batch. Because requests are sent in order, the map then holds
                                // the responses up to and including the first failure.
                                isLastResponse = requestList.isEmpty() || !OK.isSuccess();
                                if (isLastResponse) {
                                    responseReceived.add(new Object());

                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            batch.onComplete(responseList);
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 请求通道
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface RequestType {
        /**
         * The value -1 means no channel was chosen; request then falls back to the default channel
         * if one is set.
         */
        int TYPE_DEFAULT = -1;
        int TYPE_0 = 0;
        int TYPE_1 = 1;
        int TYPE_2 = 2;
        int TYPE_3 = 3;
        int TYPE_4 = 4;
        int TYPE_5 = 5;
        int TYPE_6 = 6;
        int TYPE_7 = 7;
        int TYPE_8 = 8;
        /**
         * Has the same value as TYPE_8.
         */
        int TYPE_8_ALIAS = 8;
    }

    /**
     * 缓存策略
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CacheMode {
        /**
         * MODE_0 skips the cache interceptor and MODE_1 adds it. MODE_2 also adds it, and in
         * requestAsync it sends a second request when the first answer came from cache.
         */
        int MODE_0 = 0;
        int MODE_1 = 1;
        int MODE_2 = 2;
    }
}
