/*
 * Base for server-defined custom messages that share a title, content, link and image list. Each
 * subclass names its own data type, and buildMessageData serializes the whole object, subclass
 * fields included, to JSON. parseJson does the reverse for a given subclass.
 */
package com.renlaro.messageapi.messageinfo;

import android.support.annotation.Keep;

import com.renlaro.app.libraries.channel.JsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 后端接口返回的自定义消息
 */
@Keep
public abstract class BaseCustomMessage extends MessageInfoConverter {

    public String title;

    public String content;

    public String link;

    public List<String> imageUrls;

    @Override
    protected String buildMessageData() {
        return JsonUtils.toJson(this);
    }

    /**
     * 将解析Json字符串到指定类型对象
     *
     * @param json  json字符串
     * @param clazz 类
     * @return 解析后的对象
     */
    public static <T extends BaseCustomMessage> T parseJson(String json, Class<T> clazz) {
        return JsonUtils.parse(json, clazz);
    }

    /**
     * Creates the image list on first use; repeated URLs are kept.
     */
    public void addAuditImageUrl(String url) {
        if (imageUrls == null) {
            imageUrls = new ArrayList<>();
        }
        imageUrls.add(url);
    }

    /**
     * By default the message may be notified; a subclass returns true to suppress the
     * notification.
     */
    public boolean ignoreNotification() {
        return false;
    }
}
