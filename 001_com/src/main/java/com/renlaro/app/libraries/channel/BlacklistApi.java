package com.renlaro.app.libraries.channel;

import com.renlaro.app.businessbase.modelapi.user.pojo.BlackCheckResult;
import com.renlaro.app.businessbase.modelapi.user.pojo.BlackListPageResult;

/**
 * The blacklist requests BlacklistService sends to the server.
 */
public interface BlacklistApi {

    void addBlacklist(long userId, ResultCallback2 callback);

    void removeBlacklist(long userId, ResultCallback2 callback);

    void queryBlacklist(int page, int size, ResultCallback2<BlackListPageResult> callback);

    void checkInBlacklist(long userId, ResultCallback2<BlackCheckResult> callback);

    void checkBlacklistedByMe(long userId, ResultCallback2<BlackCheckResult> callback);
}
