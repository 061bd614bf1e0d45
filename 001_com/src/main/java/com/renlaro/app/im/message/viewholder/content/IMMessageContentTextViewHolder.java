/*
 * Shows plain text inside a shared-content message, with an expand button that appears when the
 * laid-out text differs from the text that was set. bindContent reads MessageTextData from the
 * outer MessageInfo, not from the content argument. It then checks the layout after the next
 * layout pass.
 */
package com.renlaro.app.im.message.viewholder.content;

import com.renlaro.app.im.R;
import android.text.Layout;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.gardero.im.core.entity.MessageInfo;
import cn.gardero.im.core.entity.message.MessageTextData;

import com.renlaro.app.im.message.viewholder.IMBaseMessageContentViewHolder;
import com.renlaro.app.model.im.ContentMessageContent;

public class IMMessageContentTextViewHolder extends IMBaseMessageContentViewHolder {

    private final TextView contentView;
    private final View expandButton;

    public IMMessageContentTextViewHolder(View itemView) {
        super(itemView);
        contentView = (TextView) subContainer.findViewById(R.id.tv_content);
        expandButton = subContainer.findViewById(R.id.btn_all);
    }

    @Override
    protected int getSubContentLayoutId() {
        return R.layout.im_vh_text_content;
    }

    @Override
    protected void bindContent(ContentMessageContent content, MessageInfo dataInfo) {
        // The button is hidden first on every bind so it does not stay visible from an earlier
        // message. Only the posted check can show it again.
        expandButton.setVisibility(View.GONE);

        if (dataInfo == null) {
            contentView.setText(null);
            return;
        }

        MessageTextData textData = dataInfo.getDataObject(MessageTextData.class);
        if (textData == null) {
            contentView.setText(null);
        } else {
            contentView.setText(TextUtils.isEmpty(textData.content) ? "" : textData.content.trim());
            // post defers the check until the view has been laid out, when getLayout can return a
            // layout. A null layout leaves the button hidden.
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    Layout layout = contentView.getLayout();
                    if (layout == null) {
                        return;
                    }
                    String contentString = contentView.getText().toString();
                    String layoutString = layout.getText().toString();
                    // If the strings differ, compared ignoring case, the layout holds a different
                    // text from the one set, so the button is shown.
                    if (!contentString.equalsIgnoreCase(layoutString)) {
                        expandButton.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }
}
