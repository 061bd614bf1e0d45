/*
 * Routes string-named calls from an Invoker to the typed Engine methods, so a host that knows only
 * method names and a parameter map can drive any engine subclass. Value-returning methods come
 * back boxed as Object, and every other name yields null.
 */
package com.renlaro.engine;

import java.util.Map;

public abstract class BaseEngine implements Engine {
    @Override
    public final Object invoke(String method, Map<String, Object> params) {
        if ("startGame".equals(method)) {
            startGame(params);
        } else if ("exitGame".equals(method)) {
            exitGame(params);
        } else if ("onResume".equals(method)) {
            onResume(params);
        } else if ("onPause".equals(method)) {
            onPause(params);
        } else if ("onDestroy".equals(method)) {
            onDestroy(params);
        } else if ("onGenericMotionEvent".equals(method)) {
            return onGenericMotionEvent(params);
        } else if ("onKeyDown".equals(method)) {
            return onKeyDown(params);
        } else if ("onKeyUp".equals(method)) {
            return onKeyUp(params);
        } else if ("setQuality".equals(method)) {
            return setQuality(params);
        } else if ("setVolume".equals(method)) {
            setVolume(params);
        } else if ("onKeyEvent".equals(method)) {
            return onKeyEvent(params);
        } else if ("onAxisEvent".equals(method)) {
            return onAxisEvent(params);
        } else if ("onMouseDataEvent".equals(method)) {
            return onMouseDataEvent(params);
        } else if ("onScreenTouchEvent".equals(method)) {
            return onScreenTouchEvent(params);
        } else if ("pushAudioFrame".equals(method)) {
            pushAudioFrame(params);
        } else if ("captureImage".equals(method)) {
            return captureImage(params);
        } else if ("sendString".equals(method)) {
            sendString(params);
        } else if ("captureImageNew".equals(method)) {
            // The public name "captureImageNew" differs from the Java method it reaches, so
            // callers must use the string shown here.
            return captureImageNewBitmap(params);
        } else if ("sendCmd".equals(method)) {
            sendCmd(params);
        } else if ("getGameHeight".equals(method)) {
            // Both size queries ignore the map entirely.
            return getGameHeight();
        } else if ("getGameWidth".equals(method)) {
            return getGameWidth();
        } else if ("trial".equals(method)) {
            trial();
        } else if ("gameReload".equals(method)) {
            gameReload(params);
        } else if ("takeControlBack".equals(method)) {
            takeControlBack();
        }

        // Reached by void methods and by unrecognised names alike, so a null return does not tell
        // the caller whether the name was known.
        return null;
    }
}
