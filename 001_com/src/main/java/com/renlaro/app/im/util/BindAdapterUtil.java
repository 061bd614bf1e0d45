/*
 * Data binding adapters that fill IM detail views from message data. Image adapters size the view
 * with ImageLoadHelper.calcSize, then load the URL with the shared error options from
 * ImageOptionsUtil, resized to the same box. A container adapter swaps in a single child view, and
 * a list adapter builds a vertical run of video, image and text views from a multi-content list.
 * Video sizing swaps width and height when the rotation is 90 or 270, so the box matches the
 * displayed orientation. In the list builder, each media view goes into a shared pair of lists
 * that the click handlers hand to MediaPreviewer, so tapping any media entry opens a gallery of
 * all of them.
 */
package com.renlaro.app.im.util;

import android.databinding.BindingAdapter;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.belrador.genericframework.basic.IResultListener;
import cn.gardero.im.core.entity.message.MessageImageData;
import cn.gardero.im.core.entity.message.MessageVideoData;

import com.renlaro.app.businessbase.ui.LinkText;
import com.renlaro.app.im.R;
import com.renlaro.app.im.databinding.ImLayoutDetailListVideoBinding;
import com.renlaro.app.libraries.channel.BundleUtils;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.channel.MessageStat;
import com.renlaro.app.libraries.channel.TimeUtils;
import com.renlaro.app.libraries.imageload.ImageLoadView;
import com.renlaro.app.libraries.imageload.ImageLoader;
import com.renlaro.app.previewer.MediaPreviewer;
import com.renlaro.app.previewer.PreViewItem;
import com.renlaro.app.stat.BizLogBuilder;
import com.renlaro.messageapi.messageinfo.DataTypeProvider;
import com.renlaro.messageapi.messageinfo.MultiContentImage;
import com.renlaro.messageapi.messageinfo.MultiContentText;
import com.renlaro.messageapi.messageinfo.MultiContentVideo;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 文件描述： DataBinding自定义属性的工具类
 */
public class BindAdapterUtil {

    /**
     * Bound to the avatarUrl attribute. A null or empty URL returns without loading, so the view
     * keeps whatever image it already showed.
     */
    @BindingAdapter(value = "avatarUrl")
    public static void loadAvatarUrl(ImageLoadView imageView, String url) {
        if (!TextUtils.isEmpty(url)) {
            ImageLoadHelper.loadImage(imageView, url, ImageOptionsUtil.getErrorImageOptions());
        }
    }

    /**
     * All four attributes must be set. The third calcSize argument is the inverse of isHeader. The
     * returned array holds width at index 0 and height at index 1, and both go into the layout
     * params and the resize of the load request, so the decoded image matches the view box.
     */
    @BindingAdapter(value = {"imgUrl", "targetWidth", "targetHeight", "isHeader"}, requireAll = true)
    public static void loadImgUrl(ImageLoadView imageView, String url, int width, int height, boolean isHeader) {
        if (!TextUtils.isEmpty(url)) {
            int[] size = ImageLoadHelper.calcSize(width, height, !isHeader);
            imageView.getLayoutParams().width = size[0];
            imageView.getLayoutParams().height = size[1];
            ImageLoadHelper.loadImage(imageView, url, ImageOptionsUtil.getErrorImageOptions().resize(size[0], size[1]));
        }

    }

    /**
     * Overload for MessageImageData that always passes true to calcSize. requestLayout after
     * changing the params makes the new size take effect on a view that has already been laid out.
     */
    @BindingAdapter(value = {"imgUrl"})
    public static void loadImgUrl(ImageLoadView imageView, MessageImageData data) {
        if (data != null && !TextUtils.isEmpty(data.url)) {
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            int[] size = ImageLoadHelper.calcSize(data.width, data.height, true);

            layoutParams.width = size[0];
            layoutParams.height = size[1];
            imageView.requestLayout();

            ImageLoadHelper.loadImage(imageView, data.url, ImageOptionsUtil.getErrorImageOptions().resize(size[0], size[1]));
        }
    }

    @BindingAdapter(value = {"imgUrl"})
    public static void loadImgUrl(ImageLoadView imageView, MessageVideoData data) {
        if (data != null && !TextUtils.isEmpty(data.thumb)) {
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            // With 90 or 270 degrees of rotation the stored size describes the unrotated frame, so
            // the two sides are swapped. For example, 1920x1080 with rotate 90 is sized as 1080
            // wide by 1920 high.
            boolean rotated = data.rotate == 90 || data.rotate == 270;
            int[] size = ImageLoadHelper.calcSize(rotated ? data.height : data.width, rotated ? data.width : data.height, true);

            layoutParams.width = size[0];
            layoutParams.height = size[1];
            imageView.requestLayout();

            ImageLoadHelper.loadImage(imageView, data.thumb, ImageOptionsUtil.getErrorImageOptions().resize(size[0], size[1]));
        }
    }

    /**
     * A null child leaves the container's current children in place. Otherwise earlier children
     * are removed first, so the container holds only the new view.
     */
    @BindingAdapter(value = {"imDetailSubView"})
    public static void bindSubView(ViewGroup viewGroup, View childView) {
        if (childView != null) {
            viewGroup.removeAllViews();
            viewGroup.addView(childView);
        }
    }

    /**
     * A null list leaves the layout unchanged. A non-null list, even an empty one, clears it
     * first, and null entries inside it are skipped.
     */
    @BindingAdapter(value = {"multiImgTxtList", "statBundle", "isHeader"}, requireAll = true)
    public static void showMultiImgTxtList(LinearLayout llMultiContentExtView, List<DataTypeProvider> datas, MessageStat stat, boolean isHeader) {

        if (datas != null) {
            llMultiContentExtView.removeAllViews();

            // The two lists run in parallel: index i of galleryItems is the preview item for the
            // view at index i of galleryViews, which is why each media branch adds to both. The
            // click lambdas capture these lists, so a tap sees every media entry added by the end
            // of the loop.
            ArrayList<PreViewItem> galleryItems = new ArrayList<>();
            ArrayList<View> galleryViews = new ArrayList<>();

            for (DataTypeProvider data : datas) {
                // A fresh params object is made for each entry because the image branch overwrites
                // its width and height. The 9dp bottom margin spaces consecutive entries.
                final LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                imageLayoutParams.bottomMargin = DensityUtil.dpToPx(llMultiContentExtView.getContext(), 9);
                if (data != null) {
                    // Entries that pass this data-type check go down the media path, as video if
                    // they are MultiContentVideo and otherwise cast to MultiContentImage. Every
                    // other entry is cast to MultiContentText, so the declared type and the class
                    // must agree or the cast throws.
                    if (Objects.equals(data.getDataType(), "")) {
                        if (data instanceof MultiContentVideo) {
                            // Inflated without attaching, then added explicitly, so the per-entry
                            // params with the bottom margin are the ones applied to the root.
                            ImLayoutDetailListVideoBinding detailListVideoBinding = DataBindingUtil.inflate(LayoutInflater.from(llMultiContentExtView.getContext()),
                                    R.layout.im_layout_detail_list_video, llMultiContentExtView, false);
                            llMultiContentExtView.addView(detailListVideoBinding.getRoot(), imageLayoutParams);
                            ImageLoadView imageView = detailListVideoBinding.contentImage;

                            final MultiContentVideo videoData = (MultiContentVideo) data;

                            boolean rotated = videoData.rotate == 90 || videoData.rotate == 270;
                            // Same rotation swap as the MessageVideoData adapter, with the third
                            // calcSize argument following isHeader inversely.
                            int[] size = ImageLoadHelper.calcSize(rotated ? videoData.height : videoData.width, rotated ? videoData.width : videoData.height, !isHeader);
                            int imgWidth = size[0];
                            int imgHeight = size[1];

                            // 加载失败背景色和尺寸
                            ImageLoader.ImageOptions options = ImageOptionsUtil.getErrorImageOptions()
                                    .resize(imgWidth, imgHeight);

                            // Chooses the thumbnail source. A null path is passed on as a null
                            // URL. Otherwise the local file that MessageMediaUtil mapped to this
                            // remote path during upload is preferred, falling back to the remote
                            // path when no mapping exists.
                            String tempImgPath = videoData.path;
                            if (tempImgPath == null) {
                                // 加载空图作为默认
                                ImageLoadHelper.loadImage(imageView, (String) null, options);
                            } else {
                                // 优先尝试加载本地图片
                                String localPath = MessageMediaUtil.getLocalPath(tempImgPath);
                                if (localPath != null) {
                                    ImageLoadHelper.loadImage(imageView, localPath, options);
                                } else {
                                    ImageLoadHelper.loadImage(imageView, tempImgPath, options);
                                }
                            }

                            // 修改尺寸
                            ViewGroup.LayoutParams imageViewLayoutParams = imageView.getLayoutParams();
                            // Only the inner image view gets the computed box; the inflated root
                            // keeps the wrap-content params it was added with.
                            imageViewLayoutParams.width = imgWidth;
                            imageViewLayoutParams.height = imgHeight;
                            imageView.setLayoutParams(imageViewLayoutParams);

                            // The item is created before the listener so the click handler can
                            // find its index in galleryItems.
                            PreViewItem item = PreViewItem.newVideoItem(videoData.videoUrl, videoData.path, videoData.rotate);
                            galleryViews.add(detailListVideoBinding.getRoot());
                            galleryItems.add(item);
                            imageView.setOnClickListener(view -> {
                                previewVideoItems(galleryItems, item, galleryViews, stat, view);
                            });
                            detailListVideoBinding.durationText.setText(TimeUtils.formatClockDuration(videoData.duration));
                        } else {
                            // The image view is built in code, so its size is applied through the
                            // shared params passed to addView rather than through the view's own
                            // params.
                            final MultiContentImage imageData = (MultiContentImage) data;
                            PreViewItem item = PreViewItem.newImageItem(imageData.path);

                            galleryItems.add(item);
                            int[] size = ImageLoadHelper.calcSize(imageData.width, imageData.height, !isHeader);
                            ImageLoadView imageView = new ImageLoadView(llMultiContentExtView.getContext());
                            galleryViews.add(imageView);

                            imageLayoutParams.width = size[0];
                            imageLayoutParams.height = size[1];
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            llMultiContentExtView.addView(imageView, imageLayoutParams);
                            // Corner radius comes from the im_image_standard_cornor dimension, in
                            // pixels.
                            imageView.setCornerRadius(llMultiContentExtView.getResources().getDimension(R.dimen.im_image_standard_cornor));

                            ImageLoadHelper.loadImage(imageView, imageData.path, ImageOptionsUtil.getErrorImageOptions().resize(size[0], size[1]));

                            imageView.setOnClickListener(view -> {
                                previewImageItems(galleryItems, item, galleryViews, stat, view);
                            });
                        }
                    } else {
                        // Text entries get a link-aware TextView with 15sp text and a 1.2
                        // line-spacing multiplier that keeps the existing extra spacing. They are
                        // not added to the gallery lists, so text is never part of the preview.
                        TextView txtView = new TextView(llMultiContentExtView.getContext());
                        MultiContentText text = (MultiContentText) data;
                        LinkText.linkify(txtView, text.content);
                        //设置字体色值
                        txtView.setTextColor(llMultiContentExtView.getResources().getColor(R.color.color_accent_alpha_1));
                        //设置字体大小 --单位sp
                        txtView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                        txtView.setLineSpacing(txtView.getLineSpacingExtra(), 1.2f);
                        llMultiContentExtView.addView(txtView, imageLayoutParams);
                    }
                }
            }
        }
    }

    /**
     * Opens the previewer at the tapped item's index in galleryItems and passes the matching views
     * along. A stat event is committed asynchronously, using the stat prefix and bundle, only when
     * the result bundle reports a successful save and stat is not null.
     */
    private static void previewVideoItems(ArrayList<PreViewItem> galleryItems, PreViewItem item, ArrayList<View> galleryViews, MessageStat stat, View view) {
        MediaPreviewer.openFromViews(galleryItems, galleryItems.indexOf(item), galleryViews, new IResultListener() {
            @Override
            public void onResult(Bundle bundle) {
                boolean isSuccess = BundleUtils.getBoolean(bundle, "pic_save_status", false);
                if (isSuccess && stat != null) {
                    BundleUtils.getString(bundle, "pic_save_path", "");
                    BizLogBuilder.map(stat.getStatPrefix() + "").addBundle(stat.getStatBundle()).commitAsync();
                }
            }
        });
    }

    /**
     * Same flow as previewVideoItems, used by the image entries.
     */
    private static void previewImageItems(ArrayList<PreViewItem> galleryItems, PreViewItem item, ArrayList<View> galleryViews, MessageStat stat, View view) {
        MediaPreviewer.openFromViews(galleryItems, galleryItems.indexOf(item), galleryViews, new IResultListener() {
            @Override
            public void onResult(Bundle bundle) {
                boolean isSuccess = BundleUtils.getBoolean(bundle, "pic_save_status", false);
                if (isSuccess && stat != null) {
                    BundleUtils.getString(bundle, "pic_save_path", "");
                    BizLogBuilder.map(stat.getStatPrefix() + "").addBundle(stat.getStatBundle()).commitAsync();
                }
            }
        });
    }


}
