/*
 * Renders a shared-link row: below the inherited common fields, a link card inflated into the
 * container shows the parsed link's title, description, URL and preview image.
 */
package com.renlaro.app.socialgroup.viewholder;

import com.renlaro.app.socialgroup.R;
import android.view.View;
import android.widget.TextView;

import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.imageload.ImageLoadView;
import com.renlaro.app.socialgroup.model.pojo.ContentChannelItem;
import com.renlaro.messageapi.messageinfo.UrlParseResultMessage;

public class ContentChannelLinkViewHolder extends ContentChannelItemViewHolder {

    private final TextView titleView;

    private final TextView contentView;

    private final TextView urlView;

    private final ImageLoadView imageView;

    @Override
    public void setData(Object data) {
        bindItem((ContentChannelItem) data);
    }

    public ContentChannelLinkViewHolder(View itemView) {
        super(itemView);

        // Inflated without attaching and then added, so the card's child views are looked up on
        // linkLayout rather than on itemView.
        View linkLayout = inflater.inflate(R.layout.sg_vh_link_content, container, false);
        container.addView(linkLayout);

        titleView = (TextView) linkLayout.findViewById(R.id.tv_link_title);

        contentView = (TextView) linkLayout.findViewById(R.id.tv_link_content);

        urlView = (TextView) linkLayout.findViewById(R.id.tv_link_url);

        imageView = (ImageLoadView) linkLayout.findViewById(R.id.iv_link_image);
    }

    @Override
    public void bindItem(ContentChannelItem item) {
        // The base binding runs first, storing the item and filling the author, time, forward and
        // attribute fields.
        super.bindItem(item);

        // With no content or no parsed link data, the title, description and URL are cleared and
        // the image is hidden, so a recycled row does not show the previous link.
        titleView.setText(null);
        contentView.setText(null);
        urlView.setText(null);
        imageView.setVisibility(View.INVISIBLE);
        if (item.content != null) {
            // Link data is read as UrlParseResultMessage. The image view is made visible only
            // here, before its image loads; otherwise it stays invisible but keeps its space.
            UrlParseResultMessage dataObject = item.content.getDataObject(UrlParseResultMessage.class);
            if (dataObject != null) {
                titleView.setText(dataObject.title);
                contentView.setText(dataObject.getDesc());
                urlView.setText(dataObject.getUrl());

                imageView.setVisibility(View.VISIBLE);
                ImageLoadHelper.loadImage(imageView, dataObject.getImage());
            }
        }
    }
}
