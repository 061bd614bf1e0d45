/*
 * Payload for system tip messages: a single text.
 */
package cn.gardero.im.core.entity.message;

import android.support.annotation.Keep;

/**
 * 系统标示消息
 */
@Keep
public class MessageSystemTipsData extends MessageData {
    public String content;
}
