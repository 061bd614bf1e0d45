/*
 * Shows a mixed text-and-media post inside a shared-content message: a text excerpt above a row of
 * up to three thumbnails, with a +N badge for extra items. bindContent builds the excerpt and a
 * MediaItem list once from the MultiImgTxtMessage. It caches them, together with the first item's
 * display size, on the ContentMessageContent, so later binds of the same content skip parsing.
 * onClick reads those caches again through getData to open MediaPreviewer over every item,
 * starting at the tapped thumbnail. Taps on contentContainer go to the superclass.
 */
package com.renlaro.app.im.message.viewholder.content;

import com.renlaro.app.im.R;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.belrador.genericframework.basic.IResultListener;
import cn.gardero.im.core.entity.MessageInfo;

import com.renlaro.app.im.message.viewholder.IMBaseMessageContentViewHolder;
import com.renlaro.app.libraries.channel.BundleUtils;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.channel.TimeUtils;
import com.renlaro.app.libraries.uikit.container.WidthHeightRadioFrameLayout;
import com.renlaro.app.model.im.ContentMessageContent;
import com.renlaro.app.model.media.MediaItem;
import com.renlaro.app.previewer.MediaPreviewer;
import com.renlaro.app.previewer.PreViewItem;
import com.renlaro.app.stat.BizLogBuilder;
import com.renlaro.messageapi.messageinfo.ContentMessageData;
import com.renlaro.messageapi.messageinfo.DataTypeProvider;
import com.renlaro.messageapi.messageinfo.MultiContentImage;
import com.renlaro.messageapi.messageinfo.MultiContentText;
import com.renlaro.messageapi.messageinfo.MultiImgTxtMessage;

import java.util.ArrayList;
import java.util.List;

public class IMMessageContentMultiViewHolder extends IMBaseMessageContentViewHolder {

    /**
     * The thumbnail slots come as three parallel sets: image view, ratio container, video flag and
     * duration label. Slots 1, 2 and 3 are passed together as sets to bindImageItem.
     */
    private final TextView contentView;
    private final View imageContainer;
    private final ImageView imageView1;
    private final ImageView imageView2;
    private final ImageView imageView3;
    private final WidthHeightRadioFrameLayout imageContainer1;
    private final WidthHeightRadioFrameLayout imageContainer2;
    private final WidthHeightRadioFrameLayout imageContainer3;
    private final View videoFlag1;
    private final View videoFlag2;
    private final View videoFlag3;
    private final TextView videoDuration1;
    private final TextView videoDuration2;
    private final TextView videoDuration3;
    private final TextView imageCountView;

    public IMMessageContentMultiViewHolder(View itemView) {
        super(itemView);
        contentView = (TextView) subContainer.findViewById(R.id.tv_content);
        imageContainer = subContainer.findViewById(R.id.ll_image_container);
        imageView1 = (ImageView) subContainer.findViewById(R.id.iv_image1);
        imageView2 = (ImageView) subContainer.findViewById(R.id.iv_image2);
        imageView3 = (ImageView) subContainer.findViewById(R.id.iv_image3);
        imageContainer1 = (WidthHeightRadioFrameLayout) subContainer.findViewById(R.id.image1_container);
        imageContainer2 = (WidthHeightRadioFrameLayout) subContainer.findViewById(R.id.image2_container);
        imageContainer3 = (WidthHeightRadioFrameLayout) subContainer.findViewById(R.id.image3_container);
        videoFlag1 = subContainer.findViewById(R.id.iv_video_flag1);
        videoFlag2 = subContainer.findViewById(R.id.iv_video_flag2);
        videoFlag3 = subContainer.findViewById(R.id.iv_video_flag3);
        videoDuration1 = (TextView) subContainer.findViewById(R.id.tv_video_duration1);
        videoDuration2 = (TextView) subContainer.findViewById(R.id.tv_video_duration2);
        videoDuration3 = (TextView) subContainer.findViewById(R.id.tv_video_duration3);
        imageCountView = (TextView) subContainer.findViewById(R.id.tv_image_count);

        // Only the three image views get this listener here. onClick treats every view other than
        // contentContainer as a thumbnail tap.
        imageView1.setOnClickListener(this);
        imageView2.setOnClickListener(this);
        imageView3.setOnClickListener(this);
    }

    @Override
    protected int getSubContentLayoutId() {
        return R.layout.im_vh_multi_content;
    }

    @Override
    protected void bindContent(ContentMessageContent content, MessageInfo dataInfo) {
        // A null textContentCache marks content that has not been parsed yet. Both caches are
        // filled together at the end of this block, so later binds of the same content object
        // reuse them.
        if (content.textContentCache == null) {
            StringBuilder textBuilder = new StringBuilder();
            List<MediaItem> images = new ArrayList<>();
            if (content.content != null) {
                MultiImgTxtMessage multiMessage = (MultiImgTxtMessage) content.content.getDataObject();
                if (multiMessage != null && multiMessage.messageList != null) {
                    for (DataTypeProvider item : multiMessage.messageList) {
                        if (item instanceof MultiContentText) {
                            // Text items are skipped once the excerpt passes 200 characters, but
                            // the item that crosses the limit is kept whole. For example, 190
                            // characters plus a newline and a 50-character trimmed item gives 241,
                            // and further text is dropped.
                            if (textBuilder.length() > 200) {
                                continue;
                            }
                            MultiContentText textItem = (MultiContentText) item;
                            if (!TextUtils.isEmpty(textItem.content)) {
                                // Items are joined with newlines. Empty items add neither text nor
                                // a separator.
                                if (textBuilder.length() > 0) {
                                    textBuilder.append("\n");
                                }
                                textBuilder.append(textItem.content.trim());
                            }
                        } else if (item instanceof MultiContentImage) {
                            MultiContentImage imageItem = (MultiContentImage) item;
                            // Media items are collected with no limit. Only the first one's size
                            // is computed, since only the single-item layout below reads
                            // imageWidth and imageHeight.
                            images.add(imageItem.toMediaItem());
                            if (images.size() == 1) {
                                int[] size = ImageLoadHelper.calcSize(imageItem.width, imageItem.height);
                                content.imageWidth = size[0];
                                content.imageHeight = size[1];
                            }
                        }
                    }
                }
            }
            content.textContentCache = textBuilder.toString();
            content.imagesCache = images;
        }

        // 文字
        if (TextUtils.isEmpty(content.textContentCache)) {
            contentView.setText(null);
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setText(content.textContentCache);
            contentView.setVisibility(View.VISIBLE);
        }

        // 图片
        if (content.imagesCache.isEmpty()) {
            imageContainer.setVisibility(View.GONE);
        } else {
            imageContainer.setVisibility(View.VISIBLE);
            // With one item, the first slot drops its height ratio and weight and takes the cached
            // fixed size from calcSize, with a 44dp video flag.
            if (content.imagesCache.size() == 1) {
                imageContainer2.setVisibility(View.GONE);
                imageContainer3.setVisibility(View.GONE);
                imageContainer1.setHeightRatio(0);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageContainer1.getLayoutParams();
                layoutParams.width = content.imageWidth;
                layoutParams.height = content.imageHeight;
                layoutParams.weight = 0;
                bindImageItem(imageView1, videoFlag1, videoDuration1, content.imagesCache.get(0));
                ViewGroup.LayoutParams flagParams = videoFlag1.getLayoutParams();
                flagParams.width = DensityUtil.dip2px(getContext(), 44);
                flagParams.height = flagParams.width;
            } else {
                // With two or more items, the slots share the row through weight 1 and width 0,
                // use height ratio 1, and the first flag shrinks to 36dp. The layout params are
                // rewritten on every bind because the holder may carry values from the single-item
                // branch.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageContainer1.getLayoutParams();
                layoutParams.width = 0;
                layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                layoutParams.weight = 1;
                imageContainer1.setHeightRatio(1);
                bindImageItem(imageView1, videoFlag1, videoDuration1, content.imagesCache.get(0));
                ViewGroup.LayoutParams flagParams = videoFlag1.getLayoutParams();
                flagParams.width = DensityUtil.dip2px(getContext(), 36);
                flagParams.height = flagParams.width;
                imageContainer2.setVisibility(View.VISIBLE);
                bindImageItem(imageView2, videoFlag2, videoDuration2, content.imagesCache.get(1));
                if (content.imagesCache.size() > 2) {
                    imageContainer3.setVisibility(View.VISIBLE);
                    bindImageItem(imageView3, videoFlag3, videoDuration3, content.imagesCache.get(2));
                    if (content.imagesCache.size() > 3) {
                        imageCountView.setVisibility(View.VISIBLE);
                        // The badge counts items beyond the three shown; for example, five items
                        // show +2.
                        imageCountView.setText("+" + (content.imagesCache.size() - 3));
                    } else {
                        imageCountView.setVisibility(View.GONE);
                    }
                } else {
                    // With exactly two items, the third slot is INVISIBLE rather than GONE, so it
                    // still takes its place in the row.
                    imageContainer3.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * A null item passes null to loadImage. Videos load the thumb and show the flag and a compact
     * duration. Images load the url and hide both video views.
     */
    private void bindImageItem(ImageView imageView, View videoFlagView, TextView videoDurationView, MediaItem item) {
        if (item == null) {
            ImageLoadHelper.loadImage(imageView, null);
            return;
        }
        if (item.isVideo()) {
            ImageLoadHelper.loadImage(imageView, item.thumb);
            videoFlagView.setVisibility(View.VISIBLE);
            videoDurationView.setVisibility(View.VISIBLE);
            videoDurationView.setText(TimeUtils.formatDurationCompact(item.duration));
        } else {
            ImageLoadHelper.loadImage(imageView, item.url);
            videoFlagView.setVisibility(View.GONE);
            videoDurationView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only contentContainer clicks go to the superclass. The other views registered in this
        // class are the three thumbnails.
        if (v == contentContainer) {
            super.onClick(v);
        } else {
            MessageInfo data = getData();
            if (data == null) {
                return;
            }
            ContentMessageData messageData = (ContentMessageData) data.getDataObject();
            if (messageData == null) {
                return;
            }
            ContentMessageContent content = messageData.content;
            // This relies on the imagesCache filled by bindContent. With no cache, or no items in
            // it, a tap does nothing.
            if (content == null || content.imagesCache == null || content.imagesCache.isEmpty()) {
                return;
            }
            ArrayList<View> transRelateViews = new ArrayList<>();
            ArrayList<PreViewItem> previewList = new ArrayList<>();
            // The preview covers every cached item, not just the three thumbnails. Video items
            // also carry their thumb and rotation.
            for (MediaItem imageItem : content.imagesCache) {
                if (imageItem.isVideo()) {
                    previewList.add(PreViewItem.newVideoItem(imageItem.url, imageItem.thumb, imageItem.rotation));
                } else {
                    previewList.add(PreViewItem.newImageItem(imageItem.url));
                }
            }
            IResultListener resultListener = new IResultListener() {
                @Override
                public void onResult(Bundle bundle) {
                    // The statistic is logged only when the result bundle reports pic_save_status
                    // as true.
                    if (BundleUtils.getBoolean(bundle, "pic_save_status", false)) {
                        BundleUtils.getString(bundle, "pic_save_path", "");
                        BizLogBuilder.map(buildStatKey("pic_save")).addBundle(statBundle).commitAsync();
                    }
                }
            };
            // There is one transition view per preview item. Items from the third onward all map
            // to imageView3, so five items give views 1, 2, 3, 3, 3.
            for (int i = 0; i < previewList.size(); i++) {
                if (i == 0) {
                    transRelateViews.add(imageView1);
                } else if (i == 1) {
                    transRelateViews.add(imageView2);
                } else {
                    transRelateViews.add(imageView3);
                }
            }
            // The start index matches the tapped slot: 0, 1 or 2.
            if (v == imageView1) {
                MediaPreviewer.openFromViews(previewList, 0, transRelateViews, resultListener);
            } else if (v == imageView2) {
                MediaPreviewer.openFromViews(previewList, 1, transRelateViews, resultListener);
            } else if (v == imageView3) {
                MediaPreviewer.openFromViews(previewList, 2, transRelateViews, resultListener);
            }
        }
    }
}
