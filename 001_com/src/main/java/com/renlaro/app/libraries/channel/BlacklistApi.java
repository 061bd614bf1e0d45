package com.renlaro.app.libraries.channel;

import com.renlaro.app.businessbase.modelapi.user.pojo.BlackCheckResult;
import com.renlaro.app.businessbase.modelapi.user.pojo.BlackListPageResult;

/**
 * The blacklist requests BlacklistService sends to the server.
 */
public interface BlacklistApi {

    void addBlacklist(long userId, ServiceResultCallback callback);

    void removeBlacklist(long userId, ServiceResultCallback callback);

    void queryBlacklist(int page, int size, ServiceResultCallback<BlackListPageResult> callback);

    void checkInBlacklist(long userId, ServiceResultCallback<BlackCheckResult> callback);

    void checkBlacklistedByMe(long userId, ServiceResultCallback<BlackCheckResult> callback);
}
