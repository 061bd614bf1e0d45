/*
 * Shows one video block as its cover image with a duration label, a play button and a retry mask.
 * Binding runs through onItemSelected to bindContent, which shows the mask when either the cover
 * or the video upload failed. It then sizes the cover to a 140dp longer side, first swapping width
 * and height for rotated videos. Delete reports the adapter position, and retry passes the block
 * back to addContent on the presenter, which setListener must supply first. The play button opens
 * the video in the media previewer. This holder registers no listener on the row itself.
 */
package com.renlaro.app.im.hybridarticle.viewholder;

import com.renlaro.app.im.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gardero.hradapter.viewholder.BaseViewHolder;

import com.renlaro.app.im.hybridarticle.HybridArticleContract;
import com.renlaro.app.im.hybridarticle.model.pojo.HybridArticleContent;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.channel.TimeUtils;
import com.renlaro.app.libraries.imageload.ImageLoadView;
import com.renlaro.app.previewer.MediaPreviewer;
import com.renlaro.app.previewer.PreViewItem;

import java.util.ArrayList;

/**
 *
 * @description 图文混排视频viewHolder
 */
public class HybridArticleVideoViewHolder extends BaseViewHolder<HybridArticleContent> implements View.OnClickListener {

    public static int getLayoutRes() {
        return R.layout.im_viewholder_hybrid_artic_video_item;
    }

    public HybridArticleVideoViewHolder(View itemView) {
        super(itemView);
        contentImage = (ImageLoadView) findView(R.id.image_content);
        retryIcon = (ImageView) findView(R.id.iv_retry);
        retryMask = findView(R.id.rl_retry_mask);
        deleteButton = (ImageLoadView) findView(R.id.btn_delete);
        playLayer = findView(R.id.rl_play);
        durationText = (TextView) findView(R.id.tv_video_duration);
        playButton = findView(R.id.btn_play);
        deleteButton.setOnClickListener(this);
        retryIcon.setOnClickListener(this);
        playButton.setOnClickListener(this);
    }

    public ImageLoadView contentImage;

    private HybridArticleContract.HybridArticlePresenter presenter;
    public ImageView retryIcon;
    public View retryMask;
    public View playLayer;
    public TextView durationText;
    public ImageLoadView deleteButton;
    public View playButton;

    public void bindContent(HybridArticleContent item) {
        // Goes to the base onItemSelected, because this class's override routes back here.
        super.onItemSelected(item);
        contentImage.setTag(item.imgLocalPath);
        retryMask.setVisibility(item.isImageUploadFail() || item.isVideoUploadFail() ? View.VISIBLE : View.GONE);

        adjustSize(item);

        ImageLoadHelper.loadImage(contentImage, item.imgLocalPath);
    }

    private void adjustSize(HybridArticleContent item) {

        ViewGroup.LayoutParams imageParams = contentImage.getLayoutParams();
        ViewGroup.LayoutParams maskParams = retryMask.getLayoutParams();
        ViewGroup.LayoutParams playParams = playLayer.getLayoutParams();

        // A rotation of 90 or 270 degrees swaps the stored width and height on screen. For 1920 by
        // 1080 with rotate 90, the box uses 1080 by 1920; with 140dp as 420px, that becomes 236 by
        // 420.
        boolean rotate = item.rotate == 90 || item.rotate == 270;

        int imgWidth = rotate ? item.height : item.width;
        int imgHeight = rotate ? item.width : item.height;

        if (imgWidth > imgHeight) {
            //宽图
            playParams.width = maskParams.width = imageParams.width =DensityUtil.dp2px(getContext(),140);
            playParams.height = maskParams.height = imageParams.height = (int) ((imgHeight * 1f * DensityUtil.dp2px(getContext(),140)) / imgWidth);
        } else if (imgWidth < imgHeight) {
            //长图
            playParams.width = maskParams.width = imageParams.width =(int) ((imgWidth * 1f * DensityUtil.dp2px(getContext(),140)) / imgHeight);
            playParams.height = maskParams.height = imageParams.height =DensityUtil.dp2px(getContext(),140);
        } else {
            //方图
            playParams.width = maskParams.width = imageParams.width = DensityUtil.dp2px(getContext(),140);
            playParams.height = maskParams.height = imageParams.height = DensityUtil.dp2px(getContext(),140);
        }

        contentImage.setLayoutParams(imageParams);
        retryMask.setLayoutParams(maskParams);

        // The duration label is set during sizing, so every bind refreshes it from item.duration.
        durationText.setText(TimeUtils.formatClockDuration(item.duration));
    }

    @Override
    public void onItemSelected(HybridArticleContent item) {
        bindContent(item);
    }

    public void setListener(HybridArticleContract.HybridArticlePresenter listener) {
        this.presenter = listener;
    }


    @Override
    public void onClick(View view) {

        int id = view.getId();
        if (id == R.id.btn_delete) {

            presenter.setPosition(getAdapterPosition());

        } else if (id == R.id.iv_retry) {
            //重新上传
            if (getData() != null) {
                presenter.addContent(getData());
            }
        } else if (id == R.id.btn_play) {
            if (getData() != null) {
                ArrayList<PreViewItem> items = new ArrayList<>();
                // The previewer item carries the rotation along with both the remote URL and the
                // local path of the video, opened at index 0 of a one-item list.
                items.add(new PreViewItem(getData().rotate, true, getData().videoUrl, getData().videoLocalPath));
                MediaPreviewer.openAt(items, 0, null);
            }
        }
    }
}
