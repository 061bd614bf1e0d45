package com.renlaro.app.libraries.channel;

/**
 * Listener of one kind of image load event; part of the image library's API as the app names it.
 */
public interface ImageEventSink<T> {
    /**
     * @return true when the event was consumed
     */
    boolean onEvent(T event);
}
