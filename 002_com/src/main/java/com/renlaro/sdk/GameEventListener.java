/*
 * Session callbacks passed through startSession into GameRuntime; also a FrameConsumer.
 */
package com.renlaro.sdk;

public interface GameEventListener extends FrameConsumer {

    void onStarted();

    void onResult(boolean success, int code, String message);

    void onEvent(int type, String text, Object data);
}
