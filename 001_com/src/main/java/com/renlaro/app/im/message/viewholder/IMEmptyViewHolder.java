/*
 * View holder with no binding logic of its own; layoutId names the layout it is created with.
 */
package com.renlaro.app.im.message.viewholder;

import com.renlaro.app.im.R;
import android.view.View;


import cn.gardero.hradapter.viewholder.BaseViewHolder;

public class IMEmptyViewHolder extends BaseViewHolder<Object> {
    public final static int layoutId = R.layout.im_empty_layout;

    public IMEmptyViewHolder(View itemView) {
        super(itemView);
    }
}
