/*
 * Plain text payload; content holds the message text.
 */
package cn.gardero.im.core.entity.message;

import android.support.annotation.Keep;

/**
 * text data
 */
@Keep
public class MessageTextData extends MessageData {

    public String content;

    public MessageTextData() {
    }

    public MessageTextData(String content) {
        this.content = content;
    }
}
