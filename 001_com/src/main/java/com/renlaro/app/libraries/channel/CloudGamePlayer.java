package com.renlaro.app.libraries.channel;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.Map;

/**
 * One cloud-game engine session: start and exit, lifecycle, input, quality and volume, capture.
 */
public interface CloudGamePlayer {

    void startGame(Activity activity, ViewGroup engineViewContainer, String gameAppId,
                   String gameLaunchToken, Map<String, Object> params, CloudGameCallback callback);

    void exitGame(Activity activity);

    void onResume();

    void onPause();

    void onDestroy();

    boolean setQuality(int bitrate, int fps);

    void setVolume(int value);

    int onKeyDown(int keyCode, KeyEvent keyEvent);

    int onKeyUp(int keyCode, KeyEvent keyEvent);

    int onGenericMotionEvent(MotionEvent motionEvent);

    int onKeyEvent(Map<String, Object> params);

    int onAxisEvent(Map<String, Object> params);

    int onMouseDataEvent(Map<String, Object> params);

    int onScreenTouchEvent(Map<String, Object> params);

    void pushAudioFrame(Map<String, Object> params);

    boolean captureImage(Bitmap bitmap);

    Bitmap captureImageNew(float scale);

    int getGameWidth();

    int getGameHeight();

    void sendString(String message);

    void sendCmd(String cmd);

    void trial();

    void takeControlBack();

    void gameReload(long id);
}
