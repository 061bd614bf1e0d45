/*
 * Sends a new user's avatar URL, nickname, English name (under the "nicknameEn" key), and area and
 * gender ids to the user.initUserInfo endpoint on the CORE host, and wraps the raw reply for the
 * caller.
 */
package com.renlaro.app.account.userprofile;

import com.renlaro.app.libraries.channel.ChannelHost;
import com.renlaro.app.libraries.channel.Response;
import com.renlaro.app.libraries.channel.NetClient;
import com.renlaro.app.libraries.channel.HttpClient;
import com.renlaro.app.libraries.channel.NetResponse;

public class InitUserInfoApi {
    public Response initUserInfo(
        String avatarUrl,
        String nickname,
        int cityId,
        int provinceId,
        int genderId,
        String enName) {
        // NetClient.request returns the reply directly, so this call waits for the network; the
        // profile fragment makes it from an AppTaskExecutor task.
        NetResponse dummy =
            NetClient
                .getInstance()
                .request(
                    new HttpClient("/client/1/user.initUserInfo")
                        .setHost(ChannelHost.CORE)
                        .putStringParam("nickname", nickname)
                        .putStringParam("avatarUrl", avatarUrl)
                        .putInteger("cityId", Integer.valueOf(cityId))
                        .putInteger("provinceId", Integer.valueOf(provinceId))
                        .putStringParam("nicknameEn", enName)
                        .putInteger("genderId", Integer.valueOf(genderId)));

        // Wrapping the reply in UserInitError gives the caller a fixed message for the
        // unknown-error code and treats the already-initialized code as success.
        return new UserInitError(dummy);
    }
}
