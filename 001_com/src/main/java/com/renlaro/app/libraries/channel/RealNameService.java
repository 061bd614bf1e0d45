package com.renlaro.app.libraries.channel;

import android.webkit.ValueCallback;

/**
 * 实名认证服务
 */
public interface RealNameService {

    /**
     * 是否已实名：1 未登录, 2 错误, 3 认证过, 4 未认证
     */
    void checkRealNameStatus(ValueCallback<Integer> callback);

    /**
     * 打开实名认证页，回调页面结果
     */
    void openRealNameAuth(ValueCallback<Integer> callback);

    // The names below are the forms other callers use for the same calls.

    default void queryRealNameState(ValueCallback<Integer> callback) {
        checkRealNameStatus(callback);
    }

    default void startRealNameAuth(ValueCallback<Integer> callback) {
        openRealNameAuth(callback);
    }
}
