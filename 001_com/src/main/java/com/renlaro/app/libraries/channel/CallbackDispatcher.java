/*
 * Converts a finished NetResponse into one call on a DataResultCallback. dispatch reads the
 * callback's generic type argument and then takes one of four paths. It can hand over the raw
 * response, report a null response as a network error, parse successful data with fastjson into
 * that type, or report the response's own error. A parse failure is also reported as a failure.
 * notifySuccess and notifyFailure then pick the thread from the request's thread mode and log any
 * callback that runs for two seconds or more. The two adapters convert between paged callbacks and
 * callbacks that take a PageResult.
 */
package com.renlaro.app.libraries.channel;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import cn.gardero.netadapter.protocal.model.PageInfo;
import cn.gardero.netadapter.protocal.model.PageResult;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Turns a raw NetResponse into a typed DataResultCallback call, parsing the data as the callback's
 * own generic type argument.
 */
public class CallbackDispatcher {
    /**
     * Shared main-looper Handler. Callbacks in thread mode 0 are posted through it, so they run on
     * the main thread some time after dispatch has returned.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Each path ends in exactly one notifySuccess or notifyFailure, except for a null callback,
     * which is ignored. The request must be non-null because every path reads its thread mode.
     */
    public static <T> void dispatch(final HttpClient request, final NetResponse response,
        final DataResultCallback<T> callback) {
        if (callback == null) {
            return;
        }
        // 获取回调上的泛型参数类型
        final Type responseType = TypeUtils2.getTypeArgumentOf(callback);
        // A callback typed as NetResponse (or a supertype such as Object) gets the raw response
        // unparsed, even when it is null or failed.
        if (responseType instanceof Class && ((Class<?>)responseType).isAssignableFrom(NetResponse.class)) {
            notifySuccess(request, callback, (T)response);
            return;
        }
        // Only callbacks that want parsed data reach this check. A null response is reported with
        // ERR_NETWORK_ERROR's full code and message.
        if (response == null) {
            notifyFailure(request, callback, NetErrorCode.ERR_NETWORK_ERROR.getFullCode(),
                NetErrorCode.ERR_NETWORK_ERROR.getMessage());
            return;
        }
        if (response.isSuccess()) {
            // A Void callback takes no data: its success is told with null, unparsed.
            if (responseType == Void.class) {
                notifySuccess(request, callback, null);
                return;
            }
            final T result;
            try {
                // Adds isCache to the data before it is serialised, so a field of that name in the
                // target type receives whether the data came from cache. This changes the
                // response's own data. A null data object throws here and ends up in the catch
                // below.
                response.getData().put("isCache", response.isFromCache());
                result = JSON.parseObject(response.getData().toString(), responseType);
                if (result == null) {
                    // Throwing on a null parse result sends it down the same failure path as a
                    // parse exception, so onSuccess never receives null from this branch.
                    throw new NullPointerException("data of parsing result is null.");
                }
            } catch (Throwable x) {
                // The response is marked failed with ERR_JSON_PARSE before anyone is notified, so
                // the message passed on is the parse error's message, not the server's.
                response.setSuccess(false);
                response.setError(NetErrorCode.ERR_JSON_PARSE);
                NetLog.logWarn(request.getChannel(), "NGNet#onThrowable: %s ==> %s exception: %s",
                    request.toString(),
                    response.getError().getFullCode(),
                    response.getError().getMessage(),
                    Log.getStackTraceString(x));
                // Per the DataResultCallback signature the first argument is the code and the second
                // the message. The code is the response's description (e.g. "200AES4003021#null"),
                // the form ChannelKeyParser and the callers' compares read.
                notifyFailure(request, callback, response.toDescription(), response.getError().getMessage());
                return;
            }
            notifySuccess(request, callback, result);
        } else {
            // A failed response is reported without any attempt at parsing.
            notifyFailure(request, callback, response.toDescription(), response.getError().getMessage());
        }
    }

    /**
     * Thread mode 0 posts the call to the main thread. Any other mode calls back at once on the
     * current thread, which under NetClient.requestAsync is a pool thread.
     */
    private static <T> void notifySuccess(final HttpClient request, final DataResultCallback<T> callback,
        final T data) {
        if (request.getThreadMode() == 0) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Times the callback. A run of 2000 ms or more is logged together with the
                    // request URL.
                    long sTime = SystemClock.uptimeMillis();
                    callback.onSuccess(data);
                    if (SystemClock.uptimeMillis() - sTime >= 2000L) {
                        NetLog.logWarn(request.getChannel(), "NGANR#callSuccess#%s#%s",
                            SystemClock.uptimeMillis() - sTime,
                            request.getUrl());
                    }
                }
            });
        } else {
            long sTime = SystemClock.uptimeMillis();
            callback.onSuccess(data);
            // An inline callback is checked for slowness only when the current thread is the main
            // looper's thread, since only there does a slow callback hold up the main thread.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                if (SystemClock.uptimeMillis() - sTime >= 2000L) {
                    NetLog.logWarn(request.getChannel(), "NGANR#callSuccess#%s#%s",
                        SystemClock.uptimeMillis() - sTime,
                        request.getUrl());
                }
            }
        }

    }

    /**
     * Follows the same threading and timing rules as notifySuccess. The two strings reach
     * onFailure in the order they were passed in.
     */
    private static <T> void notifyFailure(final HttpClient request, final DataResultCallback<T> callback,
        final String message, final String errorCode) {
        if (request.getThreadMode() == 0) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    long sTime = SystemClock.uptimeMillis();
                    callback.onFailure(message, errorCode);
                    if (SystemClock.uptimeMillis() - sTime >= 2000L) {
                        NetLog.logWarn(request.getChannel(), "NGANR#callFailure#%s#%s",
                            SystemClock.uptimeMillis() - sTime,
                            request.getUrl());
                    }
                }
            });
        } else {
            long sTime = SystemClock.uptimeMillis();
            callback.onFailure(message, errorCode);
            if (Looper.getMainLooper() == Looper.myLooper()) {
                if (SystemClock.uptimeMillis() - sTime >= 2000L) {
                    NetLog.logWarn(request.getChannel(), "NGANR#callFailure#%s#%s",
                        SystemClock.uptimeMillis() - sTime,
                        request.getUrl());
                }
            }
        }

    }

    /**
     * Adapts a PagedCallback to the DataResultCallback shape by splitting a PageResult into its list
     * and page info.
     */
    static <T> DataResultCallback<PageResult<T>> toListCallback(final PagedCallback<List<T>, PageInfo> callback) {
        // Splits the parsed PageResult into its list and page info. dispatch does not pass null
        // here for a PageResult type, because a null parse result is turned into a failure.
        return new DataResultCallback<PageResult<T>>() {
            @Override
            public void onSuccess(PageResult<T> result) {
                callback.onSuccess(result.getList(), result.getPage());
            }

            @Override
            public void onFailure(String code, String message) {
                callback.onFailure(code, message);
            }
        };
    }

    /**
     * Works in the reverse direction: each success builds a fresh PageResult from the list and
     * page info, so a PagedCallback source can feed a consumer that takes a PageResult. Failures
     * pass through unchanged.
     */
    static <T> PagedCallback<List<T>, PageInfo> toResultCallback(final DataResultCallback<PageResult<T>> callback) {
        return new PagedCallback<List<T>, PageInfo>() {
            @Override
            public void onSuccess(List<T> result, PageInfo extension) {
                PageResult<T> pageResult = new PageResult<>();
                pageResult.setList(result);
                pageResult.setPage(extension);
                callback.onSuccess(pageResult);
            }

            @Override
            public void onFailure(String code, String message) {
                callback.onFailure(code, message);
            }
        };
    }
}
