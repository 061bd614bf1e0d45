package com.renlaro.app.im.message.model;

import android.support.annotation.Keep;
import android.text.Editable;

import com.alibaba.fastjson.JSON;
import com.renlaro.app.im.message.view.TextLinkSpan;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.messageapi.messageinfo.Mention;

import java.util.ArrayList;
import java.util.List;

/**
 * The send bar's draft: the typed text with its mention spans, kept as JSON in DraftInfo's data.
 */
@Keep
public class IMDraft {

    public String content;

    public List<Mention> mentions;

    public String getContent() {
        return content;
    }

    public List<Mention> getMentions() {
        return mentions;
    }

    public static String toDraftJson(Editable editable) {
        IMDraft draft = new IMDraft();
        draft.content = editable.toString();
        draft.mentions = new ArrayList<>();
        for (TextLinkSpan span : editable.getSpans(0, editable.length(), TextLinkSpan.class)) {
            Mention mention = new Mention(editable.getSpanStart(span), editable.getSpanEnd(span));
            mention.setMentionAll(span.isHighlighted());
            mention.setUid(span.getText());
            draft.mentions.add(mention);
        }
        return JSON.toJSONString(draft);
    }

    /**
     * Null when the text is not a draft written by toDraftJson.
     */
    public static IMDraft fromDraftJson(String json) {
        try {
            return JSON.parseObject(json, IMDraft.class);
        } catch (Exception e) {
            LogFacade.warn(e);
            return null;
        }
    }
}
