/*
 * Holds one system message as parsed from JSON: sender fields, a nested SysMessageContent and a
 * send timestamp. The type, title, text, image and link accessors read through to the nested
 * content. When the content is absent they return 0 or null. They are left out of JSON output, so
 * those values appear only inside the nested object. toMsgString picks one preview string from the
 * content. A lazily created ordered string map collects statistics entries from buildStatMap and
 * putStatMap.
 */
package com.renlaro.app.model.message;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 系统消息
 */
@Keep
public class SysMessage {
    /**
     * 消息id
     */
    public String msgId;
    /**
     * 发送者信息
     */
    public long userId;
    public String nickname;
    public String avatarUrl;
    /**
     * 消息内容
     */
    public SysMessageContent content;
    /**
     * 消息时间，时间戳
     */
    public long sendTime;

    /**
     * 消息类型
     */
    @JSONField(serialize = false)
    public int getType() {
        if (content != null) {
            return content.type;
        }

        return 0;
    }

    @JSONField(serialize = false)
    public String getTitle() {
        if (content != null) {
            return content.title;
        }

        return null;
    }

    @JSONField(serialize = false)
    public String getText() {
        if (content != null) {
            return content.text;
        }

        return null;
    }

    @JSONField(serialize = false)
    public String getImage() {
        if (content != null) {
            return content.image;
        }

        return null;
    }

    @JSONField(serialize = false)
    public String getLinkUrl() {
        if (content != null) {
            return content.linkUrl;
        }

        return null;
    }

    /**
     * 获取消息的内容
     *
     * @return 内容
     */
    public String toMsgString() {
        if (content == null) {
            return null;
        }

        // Takes the first non-empty value of text, then title, then image. For example, empty text
        // with title "Hi" returns "Hi". When only an image is set, it returns the placeholder
        // label rather than the image URL, and it returns null when all three are empty.
        if (!TextUtils.isEmpty(content.text)) {
            return content.text;
        } else if (!TextUtils.isEmpty(content.title)) {
            return content.title;
        } else if (!TextUtils.isEmpty(content.image)) {
            return "[图片]";
        }

        return null;
    }

    private LinkedHashMap<String, String> mStatMap;

    public LinkedHashMap<String, String> getStatMap() {
        return mStatMap;
    }

    public void setStatMap(LinkedHashMap<String, String> statMap) {
        this.mStatMap = statMap;
    }

    @JSONField(serialize = false)
    public LinkedHashMap<String, String> buildStatMap() {
        // The map is created on first use and shared with putStatMap, so entries added there
        // survive. On every call, k1 to k3 are overwritten with the current id, type and send
        // time. Each key keeps the position of its first insertion in the ordered map.
        if (mStatMap == null) {
            mStatMap = new LinkedHashMap<>(7);
        }
        mStatMap.put("k1", msgId);
        mStatMap.put("k2", String.valueOf(getType()));
        mStatMap.put("k3", String.valueOf(sendTime));
        return mStatMap;
    }

    public void putStatMap(Map<String, String> map) {
        // Null or empty input returns without creating the map. Otherwise, incoming keys, k1 to k3
        // included, replace any values already stored.
        if (map == null || map.isEmpty()) {
            return;
        }

        if (mStatMap == null) {
            mStatMap = new LinkedHashMap<>(7);
        }
        mStatMap.putAll(map);
    }

    /**
     * 系统消息内容
     */
    @Keep
    public static class SysMessageContent {
        /**
         * 消息类型
         */
        public int type;
        /**
         * 消息标题
         */
        public String title;
        /**
         * 消息正文
         */
        public String text;
        /**
         * 内容图片
         */
        public String image;
        /**
         * 如果是带跳转链接的消息
         */
        public String linkUrl;
    }
}
