/*
 * Custom message of type custom_content_card whose payload is a ContentMessageContent.
 */
package com.renlaro.messageapi.messageinfo;

import android.support.annotation.Keep;

import com.renlaro.app.model.im.ContentMessageContent;

@Keep
public class ContentMessageData extends BaseCustomMessage {

    public ContentMessageContent content;

    @Override
    protected String getDataType() {
        return MESSAGE_TYPE;
    }

    public static final String MESSAGE_TYPE = "custom_content_card";
}
