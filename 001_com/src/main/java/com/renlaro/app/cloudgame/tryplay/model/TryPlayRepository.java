/*
 * Fetches the try-play status for a game over HTTP and caches the last successful response, which
 * the URL getters read. The getters return null until a request has succeeded. The class also
 * keeps two boolean flags in the app preferences.
 */
package com.renlaro.app.cloudgame.tryplay.model;

import com.renlaro.app.libraries.channel.AppContext;
import com.renlaro.app.libraries.channel.ChannelHost;
import com.renlaro.app.libraries.channel.HttpClient;
import com.renlaro.app.libraries.channel.DataResultCallback;

public class TryPlayRepository {

    /**
     * Neither key includes a game id, so marking a flag applies to every game and survives across
     * repository instances.
     */
    public static final String EXPIRE_SHOW_KEY = "cloud_game_try_play_expire_show";
    public static final String NOT_SHOW_AGAIN_KEY = "cloud_game_try_play_not_show_again";

    /**
     * Last successful response; null until one arrives, and a failed request does not clear it.
     */
    private TryPlayPojo tryPlayPojo;

    public void requestStatus(int gameId, final DataResultCallback<TryPlayPojo> resultCallback) {
        HttpClient.newRequest()
                .host(ChannelHost.DEFAULT)
                .path("/client/1/support.tryPlayStatus")
                .addParam("gameId", Integer.valueOf(gameId))
                .enqueue(new DataResultCallback<TryPlayPojo>() {
                    @Override
                    public void onSuccess(TryPlayPojo pojo) {
                        // The result is cached before the caller is notified, so getters called
                        // inside the callback already see the new data.
                        tryPlayPojo = pojo;
                        resultCallback.onSuccess(tryPlayPojo);
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        // Failures are passed on unchanged and leave the previous cache in place.
                        resultCallback.onFailure(code, msg);
                    }
                });
    }

    public TryPlayPojo getTryPlayPojo() {
        return tryPlayPojo;
    }

    public String getRegisterUrl() {
        return tryPlayPojo == null ? null : tryPlayPojo.registerUrl;
    }

    public String getLoginHelpUrl() {
        return tryPlayPojo == null ? null : tryPlayPojo.loginHelpUrl;
    }

    public void markExpireShown() {
        AppContext.getInstance().getPreferences().putBoolean(EXPIRE_SHOW_KEY, true);
    }

    public boolean isExpireShown() {
        return AppContext.getInstance().getPreferences().getBoolean(EXPIRE_SHOW_KEY, false);
    }

    public void markNotShowAgain() {
        AppContext.getInstance().getPreferences().putBoolean(NOT_SHOW_AGAIN_KEY, true);
    }

    public boolean isNotShowAgain() {
        return AppContext.getInstance().getPreferences().getBoolean(NOT_SHOW_AGAIN_KEY, false);
    }

}
