/*
 * Pairs a serving content type with its content string. The TYPE constants list the known type
 * values, but the constructor stores any int it is given.
 */
package com.renlaro.app.model.socialgroup;

import android.support.annotation.Keep;

@Keep
public class MsgInfo {
    /**
     * 1-房间
     */
    public static final int TYPE_ROOM = 1;

    /**
     * 2-频道
     */
    public static final int TYPE_CHANNEL = 2;

    /**
     * 3-消息
     */
    public static final int TYPE_MSG = 3;

    /**
     * 4-发现工具
     */
    public static final int TYPE_TOOL = 4;

    /**
     * 服务内容类型（1-房间;2-频道;3-消息;4-发现工具;）
     */
    public int servingContentType;

    /**
     * 服务内容
     */
    public String servingContent;

    public MsgInfo(int servingContentType, String servingContent) {
        this.servingContentType = servingContentType;
        this.servingContent = servingContent;
    }
}
