/*
 * Renders a plain-text row: the trimmed message text goes into the container. After layout, a
 * show-all button appears when the displayed text differs from the text that was set.
 */
package com.renlaro.app.socialgroup.viewholder;

import com.renlaro.app.socialgroup.R;
import android.text.Layout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.gardero.im.core.entity.MessageInfo;
import cn.gardero.im.core.entity.message.MessageTextData;

import com.renlaro.app.socialgroup.model.pojo.ContentChannelItem;

public class ContentChannelTextViewHolder extends ContentChannelItemViewHolder {

    private final TextView contentView;
    private final View showAllButton;

    @Override
    public void setData(Object data) {
        bindItem((ContentChannelItem) data);
    }

    public ContentChannelTextViewHolder(View itemView) {
        super(itemView);

        View text = inflater.inflate(R.layout.sg_vh_text_content, container, false);

        contentView = (TextView) text.findViewById(R.id.tv_content);

        showAllButton = text.findViewById(R.id.btn_all);

        container.addView(text, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void bindItem(ContentChannelItem item) {
        super.bindItem(item);

        // Hidden at the start of every bind, so a recycled row shows it only when the check below
        // finds it needed.
        showAllButton.setVisibility(View.GONE);
        MessageInfo messageInfo = item.content;

        if (messageInfo == null) {
            contentView.setText(null);
        } else {
            MessageTextData textData = (MessageTextData) messageInfo.getDataObject();
            if (textData == null) {
                contentView.setText(null);
            } else {
                // Empty or missing content becomes an empty string; otherwise surrounding
                // whitespace is trimmed.
                contentView.setText(TextUtils.isEmpty(textData.content) ? "" : textData.content.trim());

                // 计算显示效果，判断是否可以显示更多图标
                contentView.post(new Runnable() {
                    @Override
                    public void run() {
                        Layout layout = contentView.getLayout();
                        if (layout != null) {
                            // The comparison ignores case and shows the button when the laid-out
                            // text is not the same as the text that was set.
                            if (!contentView.getText().toString().equalsIgnoreCase(layout.getText().toString())) {
                                showAllButton.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
            }
        }
    }
}
