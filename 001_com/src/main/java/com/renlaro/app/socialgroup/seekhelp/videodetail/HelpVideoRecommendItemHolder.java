/*
 * Binds one recommended help video into a grid cell: cover, text and author. Clicks are forwarded
 * to whatever listener object the holder was registered with, when it implements
 * `OnRecommendClickListener`.
 */
package com.renlaro.app.socialgroup.seekhelp.videodetail;

import com.renlaro.app.socialgroup.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.socialgroup.seekhelp.model.entity.HelpVideoInfo;

import cn.gardero.hradapter.viewholder.BaseViewHolder;

public class HelpVideoRecommendItemHolder extends BaseViewHolder implements View.OnClickListener {

    private final ImageView coverImage;
    private final TextView contentText;
    private final ImageView authorAvatar;
    private final TextView authorName;

    @Override
    public void setData(Object data) {
        bindHelpVideoInfo((HelpVideoInfo) data);
    }

    public HelpVideoRecommendItemHolder(View view) {
        super(view);

        coverImage = view.findViewById(R.id.iv_cover);
        contentText = view.findViewById(R.id.tv_content);
        authorAvatar = view.findViewById(R.id.iv_author);
        authorName = view.findViewById(R.id.tv_author);

        view.setOnClickListener(this);
    }

    public void bindHelpVideoInfo(HelpVideoInfo info) {
        // Stored before the null check so `onClick` reads the same object that was bound.
        super.setData(info);

        if (info == null) {
            return;
        }
        // Margins alternate by item position. Position 3 gets left 0 and right 4dp; position 2
        // gets left 4dp and right 0. The layout params are edited in place, so both sides are
        // rewritten on every bind.
        if (getItemPosition() % 2 == 1) {
            ((ViewGroup.MarginLayoutParams) itemView.getLayoutParams()).leftMargin = 0;
            ((ViewGroup.MarginLayoutParams) itemView.getLayoutParams()).rightMargin = DensityUtil.dp2px(4);
        } else {
            ((ViewGroup.MarginLayoutParams) itemView.getLayoutParams()).leftMargin = DensityUtil.dp2px(4);
            ((ViewGroup.MarginLayoutParams) itemView.getLayoutParams()).rightMargin = 0;
        }
        // 处理封面图
        ImageLoadHelper.loadImage(coverImage, info.videoPostUrl);
        contentText.setText(info.content);

        // When `helpUser` is null, the avatar and name keep their earlier values.
        if (info.helpUser != null) {
            ImageLoadHelper.loadImage(authorAvatar, info.helpUser.avatarUrl);
            authorName.setText(info.helpUser.nickname);
        }
    }

    @Override
    public void onClick(View view) {
        HelpVideoInfo info = (HelpVideoInfo) getData();
        if (info == null) {
            return;
        }

        // The listener is the object passed when the holder type was registered. Anything that
        // does not implement the interface makes the click a no-op.
        Object listener = getListener();
        if (listener instanceof OnRecommendClickListener) {
            ((OnRecommendClickListener) listener).onRecommendClick(info);
        }
    }

    /**
     * Receives the bound item of the clicked cell.
     */
    public interface OnRecommendClickListener {
        void onRecommendClick(HelpVideoInfo info);
    }
}
