package cn.gardero.im.channel;

import com.renlaro.app.libraries.channel.PushMessage;

/**
 * Gets pushes of a subscribed type; true means the push was consumed.
 */
public interface PushInterceptor {

    boolean onPush(PushMessage message);
}
