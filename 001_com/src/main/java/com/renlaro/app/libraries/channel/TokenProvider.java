package com.renlaro.app.libraries.channel;

/**
 * token 提供者
 *
 */
public interface TokenProvider {

    /**
     * 获取 token
     *
     * @param callback 结果回调
     */
    void fetchToken(DataResultCallback<Token> callback);

}
