package com.renlaro.sdk;

/**
 * Input and audio path into the running game. GameSdk forwards its arguments by position, so the
 * names here can differ from the callers'.
 */
interface InputSink {

    /**
     * pause game
     */
    void pause();

    /**
     * send axis
     *
     * @param axis        {@link int}
     * @param xValue      {@link float}
     * @param yValue      {@link float}
     */
    void sendAxis(int axis, float xValue, float yValue);

    /**
     * send pointer
     *
     * @param pointer {@link int}
     * @param xValue  {@link float}
     * @param yValue  {@link float}
     */
    void sendPointer(int pointer, float xValue, float yValue);

    /**
     * send mouse event
     *
     * @param x    {@link int}
     * @param xValue  {@link float}
     * @param yValue  {@link float}
     */
    void sendMouseEvent(int x, float xValue, float yValue);

    /**
     * send mouse axis
     *
     * @param keyType     {@link int}
     * @param keyCode     {@link int}
     * @param axisCode    {@link int}
     * @param xValue      {@link float}
     * @param yValue      {@link float}
     */
    void sendMouseAxis(int keyType, int keyCode, int axisCode, float xValue, float yValue);

    /**
     * send button
     *
     * @param keycode     {@link int}
     * @param start       {@link int}
     * @param scanCode    {@link int}
     */
    void sendButton(int keycode, int start, int scanCode);

    /**
     * push audio frame
     *
     * @param frames      {@link byte[]}
     * @param size        {@link long}
     */
    void pushAudioFrame(byte[] frames, long size);
}
