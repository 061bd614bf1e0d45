/*
 * Animated sticker payload: size, package id, sticker id, alt text and address.
 */
package cn.gardero.im.core.entity.message;

import android.support.annotation.Keep;

/**
 * 动画表情消息
 */
@Keep
public class MessageEmoticonData extends MessageFileData {
    public int width;
    public int height;
    public String packageId;
    public String id;
    public String alt;
    public String url;
}
