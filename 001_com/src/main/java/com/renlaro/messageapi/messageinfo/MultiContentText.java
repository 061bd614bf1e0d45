/*
 * One text entry of a multi-part message, reporting type "text", with the users mentioned in it.
 */
package com.renlaro.messageapi.messageinfo;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

@Keep
public class MultiContentText implements DataTypeProvider {

    public String content;
    @NonNull
    public List<Mention> mentionList = new ArrayList<>();

    public MultiContentText() {

    }

    /**
     * The list is recreated if the public field has been set to null, so adding never throws.
     */
    public void addMention(Mention mention) {
        if (mentionList == null) {
            mentionList = new ArrayList<>();
        }
        mentionList.add(mention);
    }

    @Override
    public String getDataType() {
        return "text";
    }
}
