package com.renlaro.app.libraries.channel;

import com.renlaro.app.businessbase.modelapi.user.pojo.BlackCheckResult;
import com.renlaro.app.businessbase.modelapi.user.pojo.BlackListPageResult;

/**
 * Follow and blacklist operations reached through ServiceLocator.getBlacklistService().
 */
public interface BlacklistServiceApi {
    void follow(boolean isFollow, long userId, DataResultCallback<Boolean> callback);

    void addBlacklist(long userId, ServiceResultCallback callback);

    void removeBlacklist(long userId, ServiceResultCallback callback);

    void queryBlacklist(int page, int size, ServiceResultCallback<BlackListPageResult> callback);

    void checkInBlacklist(long userId, ServiceResultCallback<BlackCheckResult> callback);

    void checkBlacklistedByMe(long userId, ServiceResultCallback<BlackCheckResult> callback);
}
