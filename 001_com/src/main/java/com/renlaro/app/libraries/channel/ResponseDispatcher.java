/*
 * Converts a finished NetResponse into one call on a ResponseDataCallback, and every call also
 * carries the response object. dispatch reads the callback's generic type argument and then takes
 * one of four paths. It can hand over the raw response, report a null response as a network error,
 * parse successful data with fastjson into that type, or report the response's own error. A parse
 * failure is reported as a failure too. notifySuccess and notifyFailure pick the thread from the
 * request's thread mode and log any callback that takes two seconds or more. The two static
 * adapters bridge PagedCallback and a ResponseDataCallback of PageResult.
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

public class ResponseDispatcher {
    /**
     * Shared main-looper Handler. Callbacks in thread mode 0 are posted through it and run on the
     * main thread after dispatch has returned.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * A null callback is ignored. Otherwise exactly one notify method runs. The request must be
     * non-null because every path reads its thread mode.
     */
    public static <T> void dispatch(final HttpClient request, final NetResponse response,
                                    final ResponseDataCallback<T> callback) {
        if (callback == null) {
            return;
        }
        // 获取回调上的泛型参数类型
        final Type responseType = TypeUtils2.getTypeArgumentOf(callback);
        // A callback typed as NetResponse or a supertype gets the raw response unparsed, even
        // when it is null or failed.
        if (responseType instanceof Class && ((Class<?>) responseType).isAssignableFrom(NetResponse.class)) {
            //noinspection unchecked
            notifySuccess(request, response, callback, (T) response);
            return;
        }
        // For a null response, onFailure receives null as its response argument, so callbacks must
        // accept a null response.
        if (response == null) {
            notifyFailure(request, response, callback, NetErrorCode.ERR_NETWORK_ERROR.getFullCode(),
                    NetErrorCode.ERR_NETWORK_ERROR.getMessage());
            return;
        }
        // Successful data is parsed into the callback's type argument; a failed response is
        // reported without parsing.
        if (response.isSuccess()) {
            final T result;
            try {
                // Adds isCache to the data before serialising, so a field of that name in the
                // target type gets the cache flag. This changes the response's own data, and a
                // null data object throws and goes to the catch.
                response.getData().put("isCache", response.isFromCache());
                result = JSON.parseObject(response.getData().toString(), responseType);
                // A null parse result is thrown so it takes the same failure path as a parse
                // exception.
                if (result == null) {
                    throw new NullPointerException("data of parsing result is null.");
                }
            } catch (Throwable x) {
                response.setSuccess(false);
                response.setError(NetErrorCode.ERR_JSON_PARSE);
                NetLog.logWarn(request.getChannel(), "NGNet#onThrowable: %s ==> %s exception: %s",
                        request.toString(),
                        response.getError().getFullCode(),
                        response.getError().getMessage(),
                        Log.getStackTraceString(x));
                notifyFailure(request, response, callback, response.toDescription(), response.getError().getMessage());
                return;
            }
            notifySuccess(request, response, callback, result);
        } else {
            notifyFailure(request, response, callback, response.toDescription(), response.getError().getMessage());
        }
    }

    /**
     * Thread mode 0 posts the call to the main thread. Any other mode calls back at once on the
     * current thread, which under NetClient.requestAsync is a pool thread.
     */
    private static <T> void notifySuccess(final HttpClient request, final NetResponse response,
                                          final ResponseDataCallback<T> callback,
                                          final T data) {
        if (request.getThreadMode() == 0) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Times the callback. A run of 2000 ms or more is logged with the request URL.
                    long sTime = SystemClock.uptimeMillis();
                    callback.onSuccess(response, data);
                    if (SystemClock.uptimeMillis() - sTime >= 2000L) {
                        NetLog.logWarn(request.getChannel(), "NGANR#callSuccess#%s#%s",
                                SystemClock.uptimeMillis() - sTime,
                                request.getUrl());
                    }
                }
            });
        } else {
            long sTime = SystemClock.uptimeMillis();
            callback.onSuccess(response, data);
            // An inline callback is checked for slowness only when the current thread is the main
            // looper's thread.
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
     * Follows the same threading and timing rules as notifySuccess. onFailure gets the response
     * first, then the two strings in the order they were passed.
     */
    private static <T> void notifyFailure(final HttpClient request, final NetResponse response,
                                          final ResponseDataCallback<T> callback,
                                          final String message, final String errorCode) {
        if (request.getThreadMode() == 0) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    long sTime = SystemClock.uptimeMillis();
                    callback.onFailure(response, message, errorCode);
                    if (SystemClock.uptimeMillis() - sTime >= 2000L) {
                        NetLog.logWarn(request.getChannel(), "NGANR#callFailure#%s#%s",
                                SystemClock.uptimeMillis() - sTime,
                                request.getUrl());
                    }
                }
            });
        } else {
            long sTime = SystemClock.uptimeMillis();
            callback.onFailure(response, message, errorCode);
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
     * Despite its name, this wraps a ResponseDataCallback as a PagedCallback, passing the stored
     * response through.
     */
    static <T> PagedCallback<List<T>, PageInfo> toListCallback(final NetResponse response,
                                                               final ResponseDataCallback<PageResult<T>> callback) {
        return new PagedCallback<List<T>, PageInfo>() {
            @Override
            public void onSuccess(List<T> result, PageInfo extension) {
                // Each success builds a fresh PageResult from the list and page info.
                PageResult<T> pageResult = new PageResult<>();
                pageResult.setList(result);
                pageResult.setPage(extension);
                // Passes the response captured when the adapter was created, not one from a later
                // dispatch.
                callback.onSuccess(response, pageResult);
            }

            @Override
            public void onFailure(String code, String message) {
                callback.onFailure(response, code, message);
            }
        };
    }

    /**
     * Despite its name, this wraps a PagedCallback as a ResponseDataCallback; the raw response is
     * dropped.
     */
    static <T> ResponseDataCallback<PageResult<T>> toResultCallback(final PagedCallback<List<T>, PageInfo> callback) {
        return new ResponseDataCallback<PageResult<T>>() {
            @Override
            public void onSuccess(NetResponse response, PageResult<T> result) {
                callback.onSuccess(result.getList(), result.getPage());
            }

            @Override
            public void onFailure(NetResponse response, String code, String message) {
                callback.onFailure(code, message);
            }
        };
    }
}
