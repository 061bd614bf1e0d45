/*
 * Shows a link preview card, with a title, description, URL text and image, inside a
 * shared-content message framed by IMBaseMessageContentViewHolder. The constructor looks up the
 * four views in the superclass's subContainer, and bindContent fills them from the
 * UrlParseResultMessage held by the content.
 */
package com.renlaro.app.im.message.viewholder.content;

import com.renlaro.app.im.R;
import android.view.View;
import android.widget.TextView;

import cn.gardero.im.core.entity.MessageInfo;

import com.renlaro.app.im.message.viewholder.IMBaseMessageContentViewHolder;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.imageload.ImageLoadView;
import com.renlaro.app.model.im.ContentMessageContent;
import com.renlaro.messageapi.messageinfo.UrlParseResultMessage;

public class IMMessageContentLinkViewHolder extends IMBaseMessageContentViewHolder {

    private final TextView titleView;
    private final TextView descView;
    private final TextView urlView;
    private final ImageLoadView linkImageView;

    /**
     * The superclass constructor must already have inflated im_vh_link_content into subContainer,
     * since all four lookups run there.
     */
    public IMMessageContentLinkViewHolder(View itemView) {
        super(itemView);

        titleView = (TextView) subContainer.findViewById(R.id.tv_link_title);
        descView = (TextView) subContainer.findViewById(R.id.tv_link_content);
        urlView = (TextView) subContainer.findViewById(R.id.tv_link_url);
        linkImageView = (ImageLoadView) subContainer.findViewById(R.id.iv_link_image);
    }

    @Override
    protected int getSubContentLayoutId() {
        return R.layout.im_vh_link_content;
    }

    @Override
    protected void bindContent(ContentMessageContent content, MessageInfo dataInfo) {
        // If there is no inner content, or it yields no parsed link, the method returns without
        // changing any of the four views.
        if (content.content == null) {
            return;
        }
        UrlParseResultMessage urlData = content.content.getDataObject(UrlParseResultMessage.class);
        if (urlData == null) {
            return;
        }
        titleView.setText(urlData.title);
        descView.setText(urlData.getDesc());
        urlView.setText(urlData.getUrl());
        ImageLoadHelper.loadImage(linkImageView, urlData.getImage());
    }
}
