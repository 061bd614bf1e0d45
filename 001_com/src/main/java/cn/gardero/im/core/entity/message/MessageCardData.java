/*
 * Card message payload: title, text, image address and link.
 */
package cn.gardero.im.core.entity.message;

import android.support.annotation.Keep;

@Keep
public class MessageCardData extends MessageData {

    public String title;
    public String content;
    public String imageUrl;
    public String link;
}
