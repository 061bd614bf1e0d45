/*
 * Contract for posting work, tracking attach state, and exposing channel info.
 */
package com.renlaro.app.libraries.channel;

public interface ChannelHost2 {

    void post(Runnable runnable);

    void attach();

    void detach();

    boolean isAttached();

    ChannelCallback getChannelInfo();

}
