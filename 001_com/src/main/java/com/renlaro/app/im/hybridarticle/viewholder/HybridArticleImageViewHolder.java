/*
 * Shows one image block of the article as a thumbnail whose longer side is 140dp, with a retry
 * mask when the upload failed. Binding goes through onItemSelected to bindContent, which sizes the
 * image and mask together and loads the local file. Clicks take one of three paths. Delete reports
 * the row's adapter position to the presenter, and retry hands the block back to the presenter's
 * addContent. A tap anywhere else on the row opens the local image in the media previewer.
 * setListener must be called before delete or retry is clicked.
 */
package com.renlaro.app.im.hybridarticle.viewholder;

import com.renlaro.app.im.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.gardero.hradapter.viewholder.BaseViewHolder;

import com.renlaro.app.im.hybridarticle.HybridArticleContract;
import com.renlaro.app.im.hybridarticle.model.pojo.HybridArticleContent;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.imageload.ImageLoadView;
import com.renlaro.app.previewer.MediaPreviewer;
import com.renlaro.app.previewer.PreViewItem;

import java.util.ArrayList;

/**
 *
 * @description 图文混排图片viewHolder
 */
public class HybridArticleImageViewHolder extends BaseViewHolder<HybridArticleContent> implements View.OnClickListener {

    public static int getLayoutRes() {
        return R.layout.im_viewholder_hybrid_artic_image_item;
    }

    public HybridArticleImageViewHolder(View itemView) {
        super(itemView);
        contentImage = (ImageLoadView) findView(R.id.image_content);
        retryIcon = (ImageView) findView(R.id.iv_retry);
        retryMask = findView(R.id.rl_retry_mask);
        deleteButton = (ImageLoadView) findView(R.id.btn_delete);
        deleteButton.setOnClickListener(this);
        retryIcon.setOnClickListener(this);
        itemView.setOnClickListener(this);
    }

    public ImageLoadView contentImage;

    private HybridArticleContract.HybridArticlePresenter presenter;
    public ImageView retryIcon;
    public View retryMask;
    public ImageLoadView deleteButton;

    public void bindContent(HybridArticleContent item) {
        // Calls the base onItemSelected directly, because this class's override routes back into
        // bindContent and calling it through this would loop.
        super.onItemSelected(item);
        contentImage.setTag(item.imgLocalPath);
        retryMask.setVisibility(item.imageState == HybridArticleContent.UPLOAD_STATE_UPLOAD_FAIL ? View.VISIBLE : View.GONE);

        adjustSize(item);

        ImageLoadHelper.loadImage(contentImage, item.imgLocalPath);
    }

    private void adjustSize(HybridArticleContent item) {

        ViewGroup.LayoutParams imageParams = contentImage.getLayoutParams();
        ViewGroup.LayoutParams maskParams = retryMask.getLayoutParams();

        // The longer side is fixed at 140dp and the other side is scaled to keep the ratio. For an
        // 800 by 400 image at a density where 140dp is 420px, the box is 420 by 210. Equal sides,
        // including both zero, give a 140dp square.
        if (item.width > item.height) {
            //宽图
            imageParams.width = maskParams.width = DensityUtil.dp2px(getContext(),140);
            imageParams.height = maskParams.height = (int) ((item.height * 1f * DensityUtil.dp2px(getContext(),140)) / item.width);
        } else if (item.width < item.height) {
            //长图
            imageParams.width = maskParams.width = (int) ((item.width * 1f * DensityUtil.dp2px(getContext(),140)) / item.height);
            imageParams.height = maskParams.height = DensityUtil.dp2px(getContext(),140);
        } else {
            //方图
            imageParams.width = maskParams.width = DensityUtil.dp2px(getContext(),140);
            imageParams.height = maskParams.height = DensityUtil.dp2px(getContext(),140);
        }

        contentImage.setLayoutParams(imageParams);
        retryMask.setLayoutParams(maskParams);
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
        } else {
            if (getData() != null) {
                ArrayList<PreViewItem> items = new ArrayList<>();
                // The previewer gets a one-item list holding the local path and opens at index 0.
                items.add(new PreViewItem(getData().imgLocalPath));
                MediaPreviewer.openAt(items, 0, null);
            }
        }
    }
}
