/*
 * Image payload that adds pixel width and height.
 */
package cn.gardero.im.core.entity.message;

import android.support.annotation.Keep;

/**
 * 图片消息
 */
@Keep
public class MessageImageData extends MessageFileData {
    public int width;
    public int height;
}
