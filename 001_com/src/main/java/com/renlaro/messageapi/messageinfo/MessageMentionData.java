/*
 * Text message data extended with a list of mentions, serialized with JsonConverter rather than
 * the JsonUtils used by custom messages.
 */
package com.renlaro.messageapi.messageinfo;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import cn.gardero.im.core.entity.message.MessageTextData;

import com.renlaro.app.libraries.channel.JsonConverter;

import java.util.ArrayList;
import java.util.List;

@Keep
public class MessageMentionData extends MessageTextData {

    @NonNull
    public List<Mention> mentionList = new ArrayList<>();

    public MessageMentionData() {

    }

    public String toMessageData() {
        return JsonConverter.toJson(this);
    }
}
