package com.renlaro.app.libraries.channel;

import cn.gardero.hradapter.viewholder.BaseViewHolder;

/**
 * No-op base for ViewHolderListener so callers override only the lifecycle hooks they need.
 */
public class ViewHolderListenerAdapter<D> implements ViewHolderListener<D> {

    /**
     * BaseViewHolder 创建完成的回调
     */
    @Override
    public void onCreate(BaseViewHolder<D> viewHolder) {

    }

    /**
     * BaseViewHolder 数据已绑定的回调
     *
     * @param model 此次绑定的数据信息
     */
    @Override
    public void onBind(BaseViewHolder<D> viewHolder, D model) {

    }

    /**
     * BaseViewHolder attach 回 RecyclerView 时的回调
     */
    @Override
    public void onAttach(BaseViewHolder<D> viewHolder) {

    }

    /**
     * BaseViewHolder 被回收时的回调
     */
    @Override
    public void onRecycle(BaseViewHolder<D> viewHolder) {

    }
}
