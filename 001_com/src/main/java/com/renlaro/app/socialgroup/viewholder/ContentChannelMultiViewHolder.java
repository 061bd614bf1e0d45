/*
 * Renders a mixed text-and-image post. bindItem walks the message's part list once and caches
 * three things on the item: the joined text, the image parts, and the first image's computed size.
 * It then shows the text and up to three thumbnails. A single image gets its computed size,
 * several share the row in weighted slots with height ratio 1, and a "+N" badge counts images
 * beyond three. Tapping a thumbnail opens the media previewer over every image and video of the
 * item, starting at the tapped slot.
 */
package com.renlaro.app.socialgroup.viewholder;

import com.renlaro.app.socialgroup.R;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.belrador.genericframework.basic.IResultListener;

import com.renlaro.app.libraries.channel.BundleUtils;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.channel.TimeUtils;
import com.renlaro.app.libraries.uikit.container.WidthHeightRadioFrameLayout;
import com.renlaro.app.previewer.MediaPreviewer;
import com.renlaro.app.previewer.PreViewItem;
import com.renlaro.app.socialgroup.model.pojo.ContentChannelItem;
import com.renlaro.app.stat.BizLogBuilder;
import com.renlaro.messageapi.messageinfo.DataTypeProvider;
import com.renlaro.messageapi.messageinfo.MultiContentImage;
import com.renlaro.messageapi.messageinfo.MultiContentText;
import com.renlaro.messageapi.messageinfo.MultiContentVideo;
import com.renlaro.messageapi.messageinfo.MultiImgTxtMessage;

import java.util.ArrayList;
import java.util.List;

public class ContentChannelMultiViewHolder extends ContentChannelHasImageViewHolder {

    private final TextView contentView;
    private final View imageContainer;
    private final ImageView imageView1;
    private final ImageView imageView2;
    private final ImageView imageView3;

    /**
     * Frames for the three thumbnail slots. The first frame is reconfigured on every bind: a fixed
     * size for one image, a weighted slot for several.
     */
    private final WidthHeightRadioFrameLayout imageContainer1;
    private final WidthHeightRadioFrameLayout imageContainer2;
    private final WidthHeightRadioFrameLayout imageContainer3;

    /**
     * Per-slot overlays, shown with their duration text only when the slot's part is a video.
     */
    private final View videoFlag1;
    private final View videoFlag2;
    private final View videoFlag3;

    private final TextView videoDuration1;
    private final TextView videoDuration2;
    private final TextView videoDuration3;

    private final TextView imageCountView;

    @Override
    public void setData(Object data) {
        bindItem((ContentChannelItem) data);
    }

    public ContentChannelMultiViewHolder(View itemView) {
        super(itemView);

        // The inflated view is added to the container only after its children are looked up.
        // Clicks are registered on the three thumbnails, while row clicks are already wired by the
        // base class.
        View multiView = inflater.inflate(R.layout.sg_vh_multi_content, container, false);

        contentView = (TextView) multiView.findViewById(R.id.tv_content);
        imageContainer = multiView.findViewById(R.id.ll_image_container);

        imageView1 = (ImageView) multiView.findViewById(R.id.iv_image1);
        imageView2 = (ImageView) multiView.findViewById(R.id.iv_image2);
        imageView3 = (ImageView) multiView.findViewById(R.id.iv_image3);

        imageContainer1 = (WidthHeightRadioFrameLayout) multiView.findViewById(R.id.image1_container);
        imageContainer2 = (WidthHeightRadioFrameLayout) multiView.findViewById(R.id.image2_container);
        imageContainer3 = (WidthHeightRadioFrameLayout) multiView.findViewById(R.id.image3_container);

        videoFlag1 = multiView.findViewById(R.id.iv_video_flag1);
        videoFlag2 = multiView.findViewById(R.id.iv_video_flag2);
        videoFlag3 = multiView.findViewById(R.id.iv_video_flag3);

        videoDuration1 = (TextView) multiView.findViewById(R.id.tv_video_duration1);
        videoDuration2 = (TextView) multiView.findViewById(R.id.tv_video_duration2);
        videoDuration3 = (TextView) multiView.findViewById(R.id.tv_video_duration3);

        imageCountView = (TextView) multiView.findViewById(R.id.tv_image_count);

        container.addView(multiView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        imageView1.setOnClickListener(this);
        imageView2.setOnClickListener(this);
        imageView3.setOnClickListener(this);
    }

    @Override
    public void bindItem(ContentChannelItem item) {
        super.bindItem(item);

        // 文本解析
        if (item.textContentCache == null) {
            StringBuilder text = new StringBuilder();

            List<MultiContentImage> images = new ArrayList<>();

            if (item.content != null) {

                MultiImgTxtMessage dataObject = (MultiImgTxtMessage) item.content.getDataObject();
                if (dataObject != null) {
                    if (dataObject.messageList != null) {
                        for (DataTypeProvider dataTypeProvider : dataObject.messageList) {
                            if (dataTypeProvider instanceof MultiContentText) {
                                // The length check runs before appending, so the text can pass 200
                                // characters. With 150 already collected, a 100-character trimmed
                                // part is still added, making 251 with the newline, and every text
                                // part after that is skipped.
                                if (text.length() > 200) {
                                    continue;
                                }

                                MultiContentText t = (MultiContentText) dataTypeProvider;
                                if (!TextUtils.isEmpty(t.content)) {
                                    // Non-empty parts are joined with a newline, each trimmed of
                                    // surrounding whitespace.
                                    if (text.length() > 0) {
                                        text.append("\n");
                                    }
                                    text.append(t.content.trim());
                                }
                            } else if (dataTypeProvider instanceof MultiContentImage) {
                                MultiContentImage image = (MultiContentImage) dataTypeProvider;
                                images.add(image);

                                // Only the first image's size is computed; calcSize returns width
                                // then height, kept on the item for the single-image layout.
                                if (images.size() == 1) {
                                    // 第一张图的宽高计算
                                    int[] iamgeWH = ImageLoadHelper.calcSize(image.width, image.height);
                                    item.imageWidth = iamgeWH[0];
                                    item.imageHeight = iamgeWH[1];
                                }
                            }
                        }
                    }
                }
            }

            // Both caches are written even when the content or part list is missing, leaving an
            // empty string and an empty list.
            item.textContentCache = text.toString();
            item.imagesCache = images;
        }

        // An empty text removes the text view from layout.
        if (TextUtils.isEmpty(item.textContentCache)) {
            contentView.setText(null);
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setText(item.textContentCache);
            contentView.setVisibility(View.VISIBLE);
        }

        if (item.imagesCache.isEmpty()) {
            imageContainer.setVisibility(View.GONE);
        } else {
            imageContainer.setVisibility(View.VISIBLE);
            // Single image: the other slots are removed, the first slot's height ratio and weight
            // are set to 0, and it takes the cached width and height. Its video badge is 44dp
            // square.
            if (item.imagesCache.size() == 1) {
                // 处理第一张图
                imageContainer2.setVisibility(View.GONE);
                imageContainer3.setVisibility(View.GONE);
                imageContainer1.setHeightRatio(0);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageContainer1.getLayoutParams();
                lp.width = item.imageWidth;
                lp.height = item.imageHeight;
                lp.weight = 0;

                bindImage(imageView1, videoFlag1, videoDuration1, item.imagesCache.get(0));

                ViewGroup.LayoutParams layoutParams = videoFlag1.getLayoutParams();
                layoutParams.width = DensityUtil.dpToPx(getContext(), 44);
                layoutParams.height = layoutParams.width;
            } else {
                // 多图处理，设置图片布局规格
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageContainer1.getLayoutParams();
                // Several images: width 0 with weight 1 lets the slot share the row by weight.
                // Height ratio 1 is restored after a single-image bind may have set it to 0, and
                // the badge shrinks to 36dp.
                lp.width = 0;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.weight = 1;
                imageContainer1.setHeightRatio(1);

                // 处理第一张图
                bindImage(imageView1, videoFlag1, videoDuration1, item.imagesCache.get(0));


                ViewGroup.LayoutParams layoutParams = videoFlag1.getLayoutParams();
                layoutParams.width = DensityUtil.dpToPx(getContext(), 36);
                layoutParams.height = layoutParams.width;

                imageContainer2.setVisibility(View.VISIBLE);

                bindImage(imageView2, videoFlag2, videoDuration2, item.imagesCache.get(1));

                // With exactly two images, the third slot is made invisible rather than gone, so
                // it keeps its space in the row. With more than three, the badge shows the rest:
                // five images give "+2".
                if (item.imagesCache.size() > 2) {
                    imageContainer3.setVisibility(View.VISIBLE);
                    bindImage(imageView3, videoFlag3, videoDuration3, item.imagesCache.get(2));

                    if (item.imagesCache.size() > 3) {
                        imageCountView.setVisibility(View.VISIBLE);
                        imageCountView.setText("+" + (item.imagesCache.size() - 3));
                    } else {
                        imageCountView.setVisibility(View.GONE);
                    }
                } else {
                    imageContainer3.setVisibility(View.INVISIBLE);
                }
            }

        }
    }

    /**
     * Loads the part's path into the slot and shows or hides the video overlay, formatting a
     * video's duration as clock time. A null part only loads null and leaves the overlay as it
     * was.
     */
    private void bindImage(ImageView imageView, View videoFlag, TextView videoDuration, MultiContentImage image) {
        if (image == null) {
            ImageLoadHelper.loadImage(imageView, null);
        } else {
            ImageLoadHelper.loadImage(imageView, image.path);
            if (image instanceof MultiContentVideo) {
                videoFlag.setVisibility(View.VISIBLE);
                videoDuration.setVisibility(View.VISIBLE);
                videoDuration.setText(TimeUtils.formatClockDuration(((MultiContentVideo) image).duration));
            } else {
                videoFlag.setVisibility(View.GONE);
                videoDuration.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Row clicks go to the base handler; any other click reaching this holder is a thumbnail
        // tap.
        if (v == itemView) {
            super.onClick(v);
        } else {

            ContentChannelItem item = (ContentChannelItem) getData();
            if (item == null || item.imagesCache == null || item.imagesCache.isEmpty()) return;

            ArrayList<PreViewItem> items = new ArrayList<>();
            // Each cached part becomes a preview entry so the previewer can page through every
            // part, not only the three shown. Videos are built from their video URL, cover path
            // and rotation, and images from their path.
            for (MultiContentImage image : item.imagesCache) {
                if (image instanceof MultiContentVideo) {
                    MultiContentVideo contentVideo = (MultiContentVideo) image;
                    items.add(PreViewItem.newVideoItem(contentVideo.videoUrl, contentVideo.path, contentVideo.rotate));
                } else {
                    items.add(PreViewItem.newImageItem(image.path));
                }
            }

            IResultListener onResultListener = new IResultListener() {
                @Override
                public void onResult(Bundle bundle) {
                    // Logs a picture-save event only when the previewer reports the save flag as
                    // true. The game id is 0 when the item has no game info.
                    if (BundleUtils.getBoolean(bundle, "pic_save_status", false)) {
                        BizLogBuilder.map("association_pic_save")
                            .putValue("status", "zpd")
                            .putValue("type", "nr")
                            .putValue("game_id", item.gameInfo == null ? 0L : item.gameInfo.gameId)
                            .commitAsync();
                    }
                }
            };

            ArrayList<View> views = new ArrayList<>();
            // One source view per preview entry: entries 0 and 1 map to the first two thumbnails
            // and every later entry maps to the third. With five parts the list is imageView1,
            // imageView2, imageView3, imageView3, imageView3.
            for (int i = 0; i < items.size(); i++) {
                if (i == 0) {
                    views.add(imageView1);
                } else if (i == 1) {
                    views.add(imageView2);
                } else {
                    views.add(imageView3);
                }
            }
            // The start index matches the tapped slot, 0 to 2.
            if (v == imageView1) {
                MediaPreviewer.openFromViews(items, 0, views, onResultListener);
            } else if (v == imageView2) {
                MediaPreviewer.openFromViews(items, 1, views, onResultListener);
            } else if (v == imageView3) {
                MediaPreviewer.openFromViews(items, 2, views, onResultListener);
            }
        }
    }
}
