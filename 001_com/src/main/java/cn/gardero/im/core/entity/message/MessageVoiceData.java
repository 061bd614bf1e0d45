/*
 * Voice payload that adds a duration.
 */
package cn.gardero.im.core.entity.message;

import android.support.annotation.Keep;

/**
 * 音频消息
 */
@Keep
public class MessageVoiceData extends MessageFileData {
    public long duration;
}
