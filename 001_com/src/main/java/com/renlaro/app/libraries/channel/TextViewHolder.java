/*
 * Text row whose sub view model exposes the message text as LiveData. The holder observes that
 * value and renders each non-empty one into the content text view, with links applied by LinkText.
 */
package com.renlaro.app.libraries.channel;

import com.renlaro.app.im.R;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.renlaro.app.businessbase.ui.LinkText;
import com.renlaro.app.im.databinding.ImLayoutDetailMessageListSubTextBinding;
import com.renlaro.app.im.detailvm.item.viewmodel.BaseDetailSubViewModel;
import com.renlaro.app.im.detailvm.item.viewmodel.DetailSubTextViewModel;
import com.renlaro.app.model.socialgroup.ContentOriginInfo;
import com.renlaro.messageapi.widget.MessageAttributeLayout;

public class TextViewHolder extends BaseHeaderReplyViewHolder<ImLayoutDetailMessageListSubTextBinding> {

    public static final int LAYOUT_RES = R.layout.im_layout_detail_message_list_sub_text;

    public TextViewHolder(ViewGroup container, boolean reply) {
        super(container, reply);
    }

    public TextViewHolder(ViewGroup container, ContentOriginInfo info, MessageAttributeLayout.AttributeActionHandler handler, MessageStat messageStat) {
        this(container, true);
        setOriginInfo(info);
        setAttributeLayout(handler);
        setMessageData(messageStat);
    }

    @Override
    protected BaseDetailSubViewModel createSubViewModel() {
        DetailSubTextViewModel ret = new DetailSubTextViewModel();
        // Runs from the base constructor after contentBinding is inflated and while the lifecycle
        // is still initializing. Values arrive once the base marks the holder RESUMED, and they
        // stop while the holder is inactive.
        ret.getText().observe(this, this::setTextContent);
        return ret;
    }

    private void setTextContent(CharSequence text) {
        // Null or empty text leaves the text view as it is.
        if (!TextUtils.isEmpty(text)) {
            LinkText.linkify(contentBinding.contentText, text);
        }
    }

    @Override
    protected int getLayoutResId() {
        return LAYOUT_RES;
    }
}
