package com.renlaro.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Pair;
import android.widget.FrameLayout;

import java.util.List;

/**
 * Internal contract behind GameSdk. It extends GameController, so the implementation used as api
 * also supplies the engine calls.
 */
interface GameSdkApi extends GameController {

    void startGame(Activity activity,
                   FrameLayout container,
                   int gameId,
                   boolean isLandscape,
                   int holdOnSecond,
                   String holdOnCode,
                   int videoMode, PlayConfig config,
                   GameListener listener, boolean isDebug);

    /**
     * Same as startGame but takes a long time value where startGame takes a video mode.
     */
    void startGameWithTime(Activity activity,
                           FrameLayout container,
                           int gameId,
                           boolean isLandscape,
                           int holdOnSecond,
                           String holdOnCode,
                           long time, PlayConfig config,
                           GameListener listener, boolean isDebug);

    /**
     * get context
     *
     * @return {@link Context}
     */
    Context getContext();

    /**
     * fetch logs
     *
     * @param log {@link List}
     */
    void fetchLogs(List<Pair<Long, String>> log);

    /**
     * enable log
     *
     * @param enable {@link boolean}
     */
    void enableLog(boolean enable);

    /**
     * get session id
     *
     * @return {@link String}
     */
    String getSessionId();

    /**
     * get gameid
     *
     * @return {@link String}
     */
    String getGameId();

    /**
     * Forwarded unchanged from GameSdk.setRotation.
     */
    void setRotation(int rotation);
}
