/*
 * Receives a finished network request: the parsed ApiResponse on success, and an alias string with
 * a success flag.
 */
package cn.gardero.accountsdk.app.callback;

import cn.gardero.accountsdk.app.bean.ApiResponse;

public interface ApiResultListener {

    /**
     * 网络请求成功结束
     */
    void onApiResult(ApiResponse response);

    /**
     * 网络请求结束
     *
     * @param stateString 接口成功失败采用的alias值
     */
    void onStatus(String stateString, boolean success);
}
