/*
 * Holder for items of any type; its public View constructor allows reflective creation.
 */
package cn.gardero.hradapter.viewholder;

import android.view.View;

/**
 * Object 类型视图持有者
 *
 */
public class ObjectItemViewHolder extends BaseViewHolder<Object> {

    public ObjectItemViewHolder(View itemView) {
        super(itemView);
    }
}
