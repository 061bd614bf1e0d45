/*
 * The contract that VideoAutoPlayManager looks for on view holders so it can play, pause and query
 * them.
 */
package com.renlaro.app.index.video;

public interface VideoPlayable {

    void play();

    void pause();

    boolean isPlaying();

    boolean isAutoPlayable();
}
