/*
 * Opens the hybrid article edit page with a bundle describing the chat, draft key, source message,
 * reply target, mentions and stat data. It routes the page's result to one of two observers. A
 * result of type 1 carries a finished message, which goes to hybridMessageLiveData. Any other
 * result rebuilds a text string from the draft saved under the same key and passes it to
 * contentLiveData.
 */
package com.renlaro.app.im.util;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.text.TextUtils;

import cn.belrador.genericframework.basic.IResultListener;
import cn.gardero.im.core.entity.MessageInfo;

import com.renlaro.app.im.hybridarticle.model.HybridArticleDraftManager;
import com.renlaro.app.im.hybridarticle.model.pojo.HybridArticleContent;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.channel.BundleUtils;
import com.renlaro.app.libraries.channel.MessageStat;
import com.renlaro.app.libraries.channel.PageType;
import com.renlaro.messageapi.messageinfo.Mention;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 打开HybridArticle的公共方法
 */
public class HybridArticleOpener {

    public static void openHybridArticle(int chatType, String hybridArticleDraftKey, MessageInfo sourceMessage, String replyMessageId, ArrayList<Mention> mentionList,
                                         Observer<String> contentLiveData, Observer<MessageInfo> hybridMessageLiveData, String defaultAction, MessageStat stat) {
        // stat is dereferenced here, so it must be non-null. ext_force_source is true only when a
        // reply id is given, and that same id is stored under ext_content.
        BundleBuilder bundleBuilder = new BundleBuilder()
            .putInt("ext_chat_type", chatType)
            .putString("ext_draft_key", hybridArticleDraftKey)
            .putBoolean("ext_is_full_screen", false)
            .putBoolean("ext_force_source", !TextUtils.isEmpty(replyMessageId))
            .putParcelable("ext_source_msg", sourceMessage)
            .putBundle("ext_stat_bundle", stat.getStatBundle())
            .putString("ext_stat_prefix", stat.getStatPrefix())
            .putString("ext_default_action", defaultAction);
        if (!TextUtils.isEmpty(replyMessageId)) {
            bundleBuilder.putString("ext_content", replyMessageId);
        }
        // Mentions are optional; a null list leaves the key out of the bundle.
        if (mentionList != null) {
            bundleBuilder.putParcelableArrayList("ext_mention", mentionList);
        }
        Bundle bundle = bundleBuilder.getBundle();

        PageType.imHybridArticleEditPage.createActionWithParams(bundle).setResultListener(new IResultListener() {
            @Override
            public void onResult(Bundle resultData) {
                // A missing type reads as 0 and takes the draft branch.
                int resultType = BundleUtils.getInt(resultData, "type", 0);
                if (resultType == 1) {
                    // The finished message is read from the data key. This observer has no null
                    // check, so it must be non-null whenever the page can return type 1.
                    hybridMessageLiveData.onChanged(BundleUtils.getParcelable(resultData, "data"));
                } else {
                    if (contentLiveData != null) {
                        // The draft is read back under the same key passed to the page, so the
                        // text reflects whatever the page saved there. A null draft gives an empty
                        // string.
                        List<HybridArticleContent> draft = HybridArticleDraftManager.INSTANCE.getDraft(hybridArticleDraftKey);
                        StringBuilder sb = new StringBuilder();
                        if (draft != null) {
                            HybridArticleContent content;
                            for (int i = 0; i < draft.size(); i++) {
                                content = draft.get(i);
                                // Only text parts append their own content, and empty text is
                                // skipped; image and video parts append fixed strings instead.
                                if (content.isImage()) {
                                    sb.append("");
                                } else if (content.isVideo()) {
                                    sb.append("");
                                } else {
                                    if (!TextUtils.isEmpty(content.text)) {
                                        sb.append(content.text);
                                    }
                                }
                            }
                        }
                        // Called with the result even when the draft was null or empty.
                        contentLiveData.onChanged(sb.toString());
                    }
                }
            }
        }).jumpTo();
    }
}
