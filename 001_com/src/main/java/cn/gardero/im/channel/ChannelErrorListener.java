/*
 * Callback reporting a channel error as a code, a message and an optional exception.
 */
package cn.gardero.im.channel;

import android.support.annotation.Nullable;

import cn.gardero.im.channel.exception.ChannelException;

public interface ChannelErrorListener {

    void onError(int code, String msg, @Nullable ChannelException exception);
}
