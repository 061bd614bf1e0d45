/*
 * Lists the three block kinds of a mixed article, each paired with an int code. fromInteger maps
 * codes back and treats any unknown code as CONTENT_TEXT, while parcels store the ordinal instead.
 */
package com.renlaro.app.im.hybridarticle.model.pojo;

/**
 * @description 图文混排item类型
 */
public enum HybridArticleContentType {
    /**
     * 普通文本
     */
    CONTENT_TEXT(0),
    /**
     * 图片
     */
    IMAGE(1),
    /**
     * 视频
     */
    VIDEO(2);

    private int value = 0;

    private HybridArticleContentType(int value) {
        this.value = value;
    }

    public int value() {
        return this.value;
    }

    public static HybridArticleContentType fromInteger(int value) {
        switch (value) {
            case 0:
                return CONTENT_TEXT;
            case 1:
                return IMAGE;
            case 2:
                return VIDEO;
            default:
                return CONTENT_TEXT;
        }
    }
}
