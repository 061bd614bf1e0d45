/*
 * Binds one SysMessage to a list row with its send time, an optional image, a title and text, and
 * opens its link on tap. The constructor sizes the image once to the screen width less 52dp, with
 * height at 0.4545 of the width. bindMessage hides each part whose content field is empty, and
 * sets top margins from which view above is visible. setData routes to bindMessage, and onClick
 * reads back the message that super.setData stored.
 */
package com.renlaro.app.im.index;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlaro.app.businessbase.appstat.BizLogItemViewHolder;
import com.renlaro.app.im.R;
import com.renlaro.app.libraries.base.navigation.Navigation;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.channel.TimeUtils;
import com.renlaro.app.libraries.imageload.ImageLoadView;
import com.renlaro.app.model.message.SysMessage;

public class SysMessageViewHolder extends BizLogItemViewHolder<SysMessage> implements View.OnClickListener {

    private final TextView titleView;
    private final TextView messageView;
    private final TextView timeView;
    private final ImageLoadView imageView;

    public SysMessageViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.tv_title);
        messageView = itemView.findViewById(R.id.tv_message);
        timeView = itemView.findViewById(R.id.tv_time);
        imageView = itemView.findViewById(R.id.iv_image);
        // Example: a 1080 px screen at density 3 gives 52dp = 156 px, so the width is 924 and the
        // height is (int)(924 * 0.4545) = 419.
        int imageWidth = DensityUtil.getScreenWidth() - DensityUtil.dp2px(getContext(), 52.0f);
        imageView.getLayoutParams().width = imageWidth;
        imageView.getLayoutParams().height = (int) (imageWidth * 0.4545);
        itemView.setOnClickListener(this);
    }

    public void bindMessage(SysMessage message) {
        // The message is stored before the null check, so a null message leaves getData null and
        // onClick does nothing.
        super.setData(message);
        if (message == null) {
            return;
        }

        timeView.setText(TimeUtils.formatRelativeDateTime(message.sendTime));
        // With null content only the time is shown; the image, title and text are hidden.
        if (message.content != null) {
            if (TextUtils.isEmpty(message.content.image)) {
                imageView.setVisibility(View.GONE);
            } else {
                imageView.setVisibility(View.VISIBLE);
                ImageLoadHelper.loadImage(imageView, message.content.image);
            }
            if (TextUtils.isEmpty(message.content.title)) {
                titleView.setVisibility(View.GONE);
            } else {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleView.getLayoutParams();
                // The image's visibility is set just above, so the image must be decided before
                // the title. The title sits 10dp from the top with no image and 12dp below an
                // image.
                if (imageView.getVisibility() == View.GONE) {
                    params.topMargin = DensityUtil.dp2px(getContext(), 10.0f);
                } else {
                    params.topMargin = DensityUtil.dp2px(getContext(), 12.0f);
                }
                titleView.setText(message.content.title);
                titleView.setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(message.content.text)) {
                messageView.setVisibility(View.GONE);
            } else {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) messageView.getLayoutParams();
                // This relies on the title's visibility set just above: the text sits 6dp under a
                // title, or 10dp from the top without one.
                if (titleView.getVisibility() == View.GONE) {
                    params.topMargin = DensityUtil.dp2px(getContext(), 10.0f);
                } else {
                    params.topMargin = DensityUtil.dp2px(getContext(), 6.0f);
                }
                messageView.setText(message.content.text);
                messageView.setVisibility(View.VISIBLE);
            }
        } else {
            imageView.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setData(SysMessage data) {
        // Both adapter binding and direct calls take the same path through bindMessage.
        bindMessage(data);
    }

    @Override
    public void onClick(View view) {
        SysMessage message = getData();
        if (message == null) {
            return;
        }

        // A row with no content or an empty linkUrl does nothing on tap; navigation passes no
        // extra Bundle.
        if (message.content != null && !TextUtils.isEmpty(message.content.linkUrl)) {
            Navigation.navigate(message.content.linkUrl, (Bundle) null);
        }
    }
}
