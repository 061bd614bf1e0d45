/*
 * Generic holder whose public View constructor suits reflective creation; binding hooks stay
 * empty.
 */
package cn.gardero.hradapter.viewholder;

import android.view.View;

/**
 * 简单的Item布局
 *
 */
public class SimpleItemViewHolder<D> extends BaseViewHolder<D> {

    public SimpleItemViewHolder(View itemView) {
        super(itemView);
    }
}
