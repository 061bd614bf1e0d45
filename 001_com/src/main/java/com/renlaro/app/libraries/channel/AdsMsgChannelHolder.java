/*
 * Renders a message-based promotion by inflating a sub-layout chosen by the message's dataType.
 * bind hides the read-count label, then renderContent empties contentContainer, picks and inflates
 * one sub-layout, parses the message's JSON data into the matching class and fills the views. Each
 * branch wires goto_tv to a handler that navigates to the content's redirectUrl and then calls
 * logClick. getContentType turns the same dataType into the condition value sent with both show
 * and click stats. initViews has to run before bind, because bind and renderContent dereference
 * the two view fields it sets without null checks.
 */
package com.renlaro.app.libraries.channel;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gardero.im.core.entity.message.MessageImageData;
import cn.gardero.im.core.entity.message.MessageTextData;
import cn.gardero.im.core.entity.message.MessageVideoData;

import com.renlaro.app.libraries.base.navigation.Navigation;
import com.renlaro.app.libraries.imageload.ImageLoader;
import com.renlaro.app.model.socialgroup.ServingPointInfo;
import com.renlaro.app.socialgroup.R;
import com.renlaro.app.socialgroup.ads.model.entity.MessageAdsContent;
import com.renlaro.app.stat.BizLogBuilder;
import com.renlaro.messageapi.messageinfo.DataTypeProvider;
import com.renlaro.messageapi.messageinfo.MultiContentImage;
import com.renlaro.messageapi.messageinfo.MultiContentText;
import com.renlaro.messageapi.messageinfo.MultiContentVideo;
import com.renlaro.messageapi.messageinfo.MultiImgTxtMessage;
import com.renlaro.messageapi.messageinfo.UrlParseResultMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * MessageAdsContent supplies the message whose dataType, data JSON and readNumber drive every
 * render branch, plus the redirectUrl followed on click.
 */
public class AdsMsgChannelHolder extends AdsHolder<MessageAdsContent> {

    /**
     * Holds exactly one inflated sub-layout after each render, and all later findViewById lookups
     * for titles, images and goto_tv are scoped to it.
     */
    ViewGroup contentContainer;
    /**
     * Only the URL-card branch can reveal this label, and only when readNumber is positive; every
     * other path leaves it GONE once renderContent has run.
     */
    TextView watchingNumText;

    /**
     * Placeholder and error share one colour, so a failed load looks the same as a pending one.
     * Only the multi image-text branches pass these options; the pic, URL and video loads call
     * loadImage without them.
     */
    private ImageLoader.ImageOptions imageOptions = new ImageLoader.ImageOptions()
            .fadeIn(true)
            .placeholder(com.renlaro.app.businessbase.R.color.color_set_bar_bg)
            .error(com.renlaro.app.businessbase.R.color.color_set_bar_bg);

    public AdsMsgChannelHolder(Context context, MessageAdsContent adsContent,
                               ServingPointInfo servingPoint) {
        super(context, adsContent, servingPoint);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_ads_child_msg;
    }

    @Override
    protected void initViews() {
        contentContainer = (ViewGroup) findView(R.id.msg_container_layout);
        watchingNumText = (TextView) findView(R.id.watching_num_tv);
    }

    @Override
    protected void bind(MessageAdsContent content) {
        super.bind(content);
        // renderContent switches the label to GONE right after this, so INVISIBLE holds only until
        // rendering starts.
        watchingNumText.setVisibility(View.INVISIBLE);
        renderContent(content);
    }

    @Override
    public void logShow() {
        // The condition comes from getContentType, so a 'custom_audit_url_card' message logs
        // condition 'url', while video and unrecognised types log an empty string.
        BizLogBuilder.map("association_op_show")
                .putValue("status", servingPoint.status)
                .putValue("type", "mes")
                .putValue("condition", getContentType(content))
                .putValue("game_id", servingPoint.gameId)
                .commitAsync();
    }

    @Override
    public void logClick() {
        // Same keys as logShow but under the click event name; each goto handler calls this after
        // navigation has been requested.
        BizLogBuilder.map("association_op_click")
                .putValue("status", servingPoint.status)
                .putValue("type", "mes")
                .putValue("condition", getContentType(content))
                .putValue("game_id", servingPoint.gameId)
                .commitAsync();
    }

    /**
     * There is no 'video' case even though renderContent draws videos, so video messages and any
     * unknown type yield "". A null dataType makes the string switch throw NullPointerException.
     */
    public static String getContentType(MessageAdsContent content) {
        switch (content.message.dataType) {
            case "text":
                return "normal";
            case "pic":
                return "pic";
            case "custom_audit_url_card":
                return "url";
            case "custom_audit_multi_image_text":
                return "essay";
            default:
                return "";
        }
    }

    /**
     * The container is emptied first so that a rebind replaces the previous sub-layout instead of
     * stacking a second one. Each branch inflates with attachToRoot true, which is why its views
     * are then found through contentContainer.
     */
    private void renderContent(MessageAdsContent content) {
        contentContainer.removeAllViewsInLayout();
        watchingNumText.setVisibility(View.GONE);
        // A null dataType throws here, after the container has already been emptied, so the holder
        // is left blank.
        switch (content.message.dataType) {
            case "text":
                LayoutInflater.from(getContext()).inflate(
                        R.layout.layout_ads_child_msg_type_text, contentContainer, true);
                // The data field is a JSON string parsed into the per-type class; the text branch
                // reads only its content.
                MessageTextData messageTextData = JsonUtils.fromJson(content.message.data, MessageTextData.class);
                TextView msgTitle = contentContainer.findViewById(R.id.msg_title);
                msgTitle.setText(messageTextData.content);
                contentContainer.findViewById(R.id.goto_tv).setOnClickListener(v -> onTextClick(content, v));
                break;
            case "pic":
                LayoutInflater.from(getContext()).inflate(
                        R.layout.layout_ads_child_msg_type_image, contentContainer, true);
                View picImageView = contentContainer.findViewById(R.id.msg_image);
                ViewGroup.LayoutParams picLayoutParams = picImageView.getLayoutParams();
                // Height is 15% of the screen width: a 1080 px wide screen gives (int)(1080 ×
                // 0.15) = 162 px. The params object is changed in place.
                picLayoutParams.height = (int) (DensityUtil.getScreenWidth() * 0.15f);
                MessageImageData messageImageData = JsonUtils.fromJson(content.message.data, MessageImageData.class);
                ImageLoadHelper.loadImage((ImageView) contentContainer.findViewById(R.id.msg_image), messageImageData.url);
                contentContainer.findViewById(R.id.goto_tv).setOnClickListener(v -> onPicClick(content, v));
                break;
            case "custom_audit_url_card":
                LayoutInflater.from(getContext()).inflate(
                        R.layout.layout_ads_child_msg_type_url, contentContainer, true);
                UrlParseResultMessage messageUrlData = JsonUtils.fromJson(content.message.data, UrlParseResultMessage.class);
                // Visibility and text are set separately, so the formatted count and its suffix
                // are written even when readNumber is 0. In that case the label stays INVISIBLE
                // but keeps its space.
                watchingNumText.setVisibility(content.message.readNumber > 0 ? View.VISIBLE : View.INVISIBLE);
                watchingNumText.setText(FormatUtils.formatCount(content.message.readNumber) + "人热聊中");
                TextView urlTitleText = contentContainer.findViewById(R.id.msg_title);
                urlTitleText.setText(messageUrlData.title);
                TextView msgUrl = contentContainer.findViewById(R.id.msg_url);
                msgUrl.setText(messageUrlData.getUrl());
                ImageLoadHelper.loadImage((ImageView) contentContainer.findViewById(R.id.msg_image),
                        messageUrlData.getImage());
                contentContainer.findViewById(R.id.goto_tv).setOnClickListener(v -> onUrlClick(content, v));
                break;
            case "custom_audit_multi_image_text":
                MultiImgTxtMessage messageMultiData = JsonUtils.fromJson(content.message.data, MultiImgTxtMessage.class);
                // Scans the parts in order. Every 'pic' part is kept for thumbnails, but only the
                // first 'text' part becomes the title; later text parts and other types are
                // ignored.
                String textContent = null;
                List<DataTypeProvider> imageList = new ArrayList<DataTypeProvider>();
                for (DataTypeProvider dataText : messageMultiData.messageList) {
                    if (TextUtils.equals("pic", dataText.getDataType())) {
                        imageList.add(dataText);
                    }
                    if (TextUtils.equals("text", dataText.getDataType()) &&
                            textContent == null) {
                        textContent = ((MultiContentText) dataText).content;
                    }
                }
                // Without any text part, the image-only layout is used and clicks go to
                // onEssayClick. With a text part, the titled layout and onMultiTextClick are used.
                if (textContent == null) {
                    LayoutInflater.from(getContext()).inflate(
                            R.layout.layout_ads_child_msg_type_multiimagetext2, contentContainer, true);
                    // Slots two and three start hidden and are revealed by count below. With zero
                    // images nothing is loaded and the row keeps its inflated size.
                    contentContainer.findViewById(R.id.msg_image_layout2).setVisibility(View.GONE);
                    contentContainer.findViewById(R.id.msg_image_layout3).setVisibility(View.GONE);
                    ViewGroup.LayoutParams rowLayoutParams = null;
                    // With one or two images the row height is set to 15% of the screen width.
                    // Three or more leave the row at its layout height and show only the first
                    // three parts, so a list of five displays parts 0 to 2.
                    if (imageList.size() == 1) {
                        rowLayoutParams = contentContainer.findViewById(R.id.msg_image_rootlayout).getLayoutParams();
                        rowLayoutParams.height = (int) (DensityUtil.getScreenWidth() * 0.15f);
                        ImageLoadHelper.loadImage((ImageView) contentContainer.findViewById(R.id.msg_image1),
                                ((MultiContentImage) imageList.get(0)).path, imageOptions);
                        // The play icon marks a part that is a MultiContentVideo, judged by its
                        // class even though it was collected by its 'pic' dataType.
                        contentContainer.findViewById(R.id.play_ic1)
                                .setVisibility(imageList.get(0) instanceof MultiContentVideo ? View.VISIBLE : View.GONE);
                    } else if (imageList.size() == 2) {
                        rowLayoutParams = contentContainer.findViewById(R.id.msg_image_rootlayout).getLayoutParams();
                        rowLayoutParams.height = (int) (DensityUtil.getScreenWidth() * 0.15f);
                        ImageLoadHelper.loadImage((ImageView) contentContainer.findViewById(R.id.msg_image1),
                                ((MultiContentImage) imageList.get(0)).path, imageOptions);
                        ImageLoadHelper.loadImage((ImageView) contentContainer.findViewById(R.id.msg_image2),
                                ((MultiContentImage) imageList.get(1)).path, imageOptions);
                        contentContainer.findViewById(R.id.play_ic1)
                                .setVisibility(imageList.get(0) instanceof MultiContentVideo ? View.VISIBLE : View.GONE);
                        contentContainer.findViewById(R.id.play_ic2)
                                .setVisibility(imageList.get(1) instanceof MultiContentVideo ? View.VISIBLE : View.GONE);
                        contentContainer.findViewById(R.id.msg_image_layout2).setVisibility(View.VISIBLE);
                    } else if (imageList.size() > 2) {
                        ImageLoadHelper.loadImage((ImageView) contentContainer.findViewById(R.id.msg_image1),
                                ((MultiContentImage) imageList.get(0)).path, imageOptions);
                        ImageLoadHelper.loadImage((ImageView) contentContainer.findViewById(R.id.msg_image2),
                                ((MultiContentImage) imageList.get(1)).path, imageOptions);
                        ImageLoadHelper.loadImage((ImageView) contentContainer.findViewById(R.id.msg_image3),
                                ((MultiContentImage) imageList.get(2)).path, imageOptions);
                        contentContainer.findViewById(R.id.play_ic1)
                                .setVisibility(imageList.get(0) instanceof MultiContentVideo ? View.VISIBLE : View.GONE);
                        contentContainer.findViewById(R.id.play_ic2)
                                .setVisibility(imageList.get(1) instanceof MultiContentVideo ? View.VISIBLE : View.GONE);
                        contentContainer.findViewById(R.id.play_ic3)
                                .setVisibility(imageList.get(2) instanceof MultiContentVideo ? View.VISIBLE : View.GONE);
                        contentContainer.findViewById(R.id.msg_image_layout2).setVisibility(View.VISIBLE);
                        contentContainer.findViewById(R.id.msg_image_layout3).setVisibility(View.VISIBLE);
                    }
                    contentContainer.findViewById(R.id.goto_tv).setOnClickListener(v -> onEssayClick(content, v));
                } else {
                    LayoutInflater.from(getContext()).inflate(
                            R.layout.layout_ads_child_msg_type_multiimagetext, contentContainer, true);
                    TextView essayTitleText = contentContainer.findViewById(R.id.msg_title);
                    essayTitleText.setText(textContent);
                    // All three thumbnails start hidden, so only the slots filled below become
                    // visible; with no images the title stands alone. This branch sets no play
                    // icons.
                    contentContainer.findViewById(R.id.msg_image1).setVisibility(View.GONE);
                    contentContainer.findViewById(R.id.msg_image2).setVisibility(View.GONE);
                    contentContainer.findViewById(R.id.msg_image3).setVisibility(View.GONE);
                    // Slots are filled from the right. One image uses msg_image1. With two, part 0
                    // goes to msg_image3 and part 1 to msg_image1, leaving the middle slot hidden.
                    // With three or more, parts 0, 1 and 2 land in msg_image3, msg_image2 and
                    // msg_image1.
                    if (imageList.size() == 1) {
                        ImageLoadHelper.loadImage((ImageView) contentContainer.findViewById(R.id.msg_image1),
                                ((MultiContentImage) imageList.get(0)).path, imageOptions);
                        contentContainer.findViewById(R.id.msg_image1).setVisibility(View.VISIBLE);
                    } else if (imageList.size() == 2) {
                        ImageLoadHelper.loadImage((ImageView) contentContainer.findViewById(R.id.msg_image3),
                                ((MultiContentImage) imageList.get(0)).path, imageOptions);
                        ImageLoadHelper.loadImage((ImageView) contentContainer.findViewById(R.id.msg_image1),
                                ((MultiContentImage) imageList.get(1)).path, imageOptions);
                        contentContainer.findViewById(R.id.msg_image1).setVisibility(View.VISIBLE);
                        contentContainer.findViewById(R.id.msg_image3).setVisibility(View.VISIBLE);
                    } else if (imageList.size() > 2) {
                        ImageLoadHelper.loadImage((ImageView) contentContainer.findViewById(R.id.msg_image3),
                                ((MultiContentImage) imageList.get(0)).path, imageOptions);
                        ImageLoadHelper.loadImage((ImageView) contentContainer.findViewById(R.id.msg_image2),
                                ((MultiContentImage) imageList.get(1)).path, imageOptions);
                        ImageLoadHelper.loadImage((ImageView) contentContainer.findViewById(R.id.msg_image1),
                                ((MultiContentImage) imageList.get(2)).path, imageOptions);
                        contentContainer.findViewById(R.id.msg_image1).setVisibility(View.VISIBLE);
                        contentContainer.findViewById(R.id.msg_image2).setVisibility(View.VISIBLE);
                        contentContainer.findViewById(R.id.msg_image3).setVisibility(View.VISIBLE);
                    }
                    contentContainer.findViewById(R.id.goto_tv).setOnClickListener(v -> onMultiTextClick(content, v));
                }
                break;
            // Video reuses the 15% image height and shows the thumb from MessageVideoData; its
            // stats still carry an empty condition.
            case "video":
                LayoutInflater.from(getContext()).inflate(
                        R.layout.layout_ads_child_msg_type_video, contentContainer, true);
                View videoImageView = contentContainer.findViewById(R.id.msg_image);
                ViewGroup.LayoutParams videoLayoutParams = videoImageView.getLayoutParams();
                videoLayoutParams.height = (int) (DensityUtil.getScreenWidth() * 0.15f);
                MessageVideoData messageVideoData = JsonUtils.fromJson(content.message.data, MessageVideoData.class);
                ImageLoadHelper.loadImage((ImageView) contentContainer.findViewById(R.id.msg_image), messageVideoData.thumb);
                contentContainer.findViewById(R.id.goto_tv).setOnClickListener(v -> onVideoClick(content, v));
                break;
            // Unknown types fall back to the text layout with a fixed notice as title, and goto_tv
            // stays clickable.
            default:
                LayoutInflater.from(getContext()).inflate(
                        R.layout.layout_ads_child_msg_type_text, contentContainer, true);
                TextView unsupportedTitleText = contentContainer.findViewById(R.id.msg_title);
                unsupportedTitleText.setText("[暂不支持对消息类型]");
                contentContainer.findViewById(R.id.goto_tv).setOnClickListener(v -> onDefaultClick(content, v));
                break;
        }
    }

    /**
     * Every click handler navigates and then logs the click through logClick(); they differ only by
     * name.
     */
    private void onTextClick(MessageAdsContent content, View v) {
        Navigation.navigate(content.redirectUrl, (Bundle) null);
        logClick();
    }

    private void onPicClick(MessageAdsContent content, View v) {
        Navigation.navigate(content.redirectUrl, (Bundle) null);
        logClick();
    }

    private void onUrlClick(MessageAdsContent content, View v) {
        Navigation.navigate(content.redirectUrl, (Bundle) null);
        logClick();
    }

    /**
     * Wired only from the multi image-text layout that has no text part.
     */
    private void onEssayClick(MessageAdsContent content, View v) {
        Navigation.navigate(content.redirectUrl, (Bundle) null);
        logClick();
    }

    /**
     * Wired only from the titled multi image-text layout, meaning at least one text part was
     * found.
     */
    private void onMultiTextClick(MessageAdsContent content, View v) {
        Navigation.navigate(content.redirectUrl, (Bundle) null);
        logClick();
    }

    /**
     * The click stat logged here has an empty condition, since getContentType has no video case.
     */
    private void onVideoClick(MessageAdsContent content, View v) {
        Navigation.navigate(content.redirectUrl, (Bundle) null);
        logClick();
    }

    /**
     * Like the video handler, the stat logged here has an empty condition.
     */
    private void onDefaultClick(MessageAdsContent content, View v) {
        Navigation.navigate(content.redirectUrl, (Bundle) null);
        logClick();
    }
}
