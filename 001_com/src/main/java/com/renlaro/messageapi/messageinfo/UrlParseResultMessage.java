/*
 * Custom message of type custom_audit_url_card that exposes the inherited link, title, description
 * and first image as a URL preview card.
 */
package com.renlaro.messageapi.messageinfo;

import android.support.annotation.Keep;

/**
 * 自定义消息中 url 解析的消息，包含 url、标题、描述、图片
 */
@Keep
public class UrlParseResultMessage extends BaseCustomMessage {

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return link;
    }

    /**
     * Returns the first image URL, or an empty string when there are none.
     */
    public String getImage() {
        if (imageUrls != null && imageUrls.size() > 0) {
            return imageUrls.get(0);
        }
        return "";
    }

    /**
     * The title is prefixed with a link label; a null title becomes the text "null".
     */
    public String getForwardText() {
        return "[链接] " + title;
    }

    public String getDesc() {
        return content;
    }

    @Override
    protected String getDataType() {
        return "custom_audit_url_card";
    }
}
