package com.renlaro.app.libraries.channel;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * App-supplied token source; it must always finish by calling callback with a new token or a
 * failure.
 */
public interface TokenRefresher {

    /**
     * 获取 Token.
     *
     * @param clientId 客户端 Id
     * @param oldToken 旧 Token
     * @param callback 回调
     */
    void requestToken(@NonNull String clientId, @Nullable ExpiringToken oldToken,
                      @NonNull DataResultCallback<ExpiringToken> callback);
}
