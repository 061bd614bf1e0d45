/*
 * Callback that receives byte ranges from a ChannelSession and error codes with a reconnect flag.
 */
package anet.channel;

import com.renlaro.app.libraries.channel.ChannelSession;

public interface e {
    void onDataReceive(ChannelSession session, byte[] data, int offset, int length);

    void onException(int code, int subCode, boolean reconnect, String message);
}
