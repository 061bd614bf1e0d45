package com.renlaro.app.im.message.viewholder;

import android.view.View;

import com.renlaro.app.im.ImResources;

import cn.gardero.hradapter.viewholder.BaseViewHolder;

/**
 * Placeholder view holder that binds no data.
 */
public class IMEmptyViewHolder extends BaseViewHolder<Object> {
    public final static int layoutId = ImResources.Layout2.im_empty_layout;

    public IMEmptyViewHolder(View itemView) {
        super(itemView);
    }
}
