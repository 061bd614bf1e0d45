/*
 * Turns a text message's mention data into display text: plain content when there are no mentions,
 * otherwise a SpannableString with a TextLinkSpan over each mentioned range.
 */
package com.renlaro.app.im.detailvm.item.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.text.Spannable;
import android.text.SpannableString;

import cn.gardero.im.core.entity.MessageInfo;

import com.renlaro.app.im.message.view.TextLinkSpan;
import com.renlaro.messageapi.messageinfo.Mention;
import com.renlaro.messageapi.messageinfo.MessageMentionData;

import java.util.List;

/**
 * 文字消息的子viewModel
 */
public class DetailSubTextViewModel extends BaseDetailSubViewModel {

    /**
     * 消息文本
     */
    private MutableLiveData<CharSequence> text = new MutableLiveData<>();

    public LiveData<CharSequence> getText() {
        return text;
    }

    @Override
    public void bindMessage(MessageInfo message) {
        MessageMentionData textData = message.getDataObject(MessageMentionData.class);
        // Without mention data, the previously bound text stays.
        if (textData == null) {
            return;
        }
        String content = textData.content;
        List<Mention> mentionList = textData.mentionList;
        if (mentionList != null && mentionList.size() > 0) {
            SpannableString spannableString = new SpannableString(content);
            // Each mention covers [getStart, getEnd) of content; for example, content "@Ann hi"
            // with start 0 and end 4 marks "@Ann". Mention-all ranges get TextLinkSpan(true) and
            // the others a span carrying the mentioned uid. INCLUSIVE_EXCLUSIVE lets text inserted
            // at the start join the span but not text inserted at the end.
            for (Mention mention : mentionList) {
                if (mention.isMentionAll()) {
                    spannableString.setSpan(new TextLinkSpan(true), mention.getStart(), mention.getEnd(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                } else {
                    spannableString.setSpan(new TextLinkSpan(mention.getUid()), mention.getStart(), mention.getEnd(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
            text.setValue(spannableString);
        } else {
            // A null or empty mention list takes this branch and publishes content unchanged.
            text.setValue(content);
        }
    }
}
