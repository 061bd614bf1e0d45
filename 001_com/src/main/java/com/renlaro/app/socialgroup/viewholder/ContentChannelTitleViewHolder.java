/*
 * Row holder for a content channel title with no binding logic of its own; getTypeName returns its
 * fixed type name string.
 */
package com.renlaro.app.socialgroup.viewholder;

import android.view.View;

import cn.gardero.hradapter.viewholder.BaseViewHolder;

import com.renlaro.app.socialgroup.model.pojo.ContentChannelItem;

public class ContentChannelTitleViewHolder extends BaseViewHolder<ContentChannelItem> {

    public ContentChannelTitleViewHolder(View itemView) {
        super(itemView);
    }

    public static String getTypeName() {
        return "ContentChannelTitleViewHolder";
    }
}
