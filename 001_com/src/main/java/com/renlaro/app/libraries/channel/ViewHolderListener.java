package com.renlaro.app.libraries.channel;

import cn.gardero.hradapter.viewholder.BaseViewHolder;

/**
 * Lifecycle hooks for a BaseViewHolder: creation, data binding, attach to RecyclerView and
 * recycling.
 */
public interface ViewHolderListener<D> {

    /**
     * BaseViewHolder 创建完成的回调
     */
    void onCreate(BaseViewHolder<D> viewHolder);

    /**
     * BaseViewHolder 数据已绑定的回调
     *
     * @param model 此次绑定的数据信息
     */
    void onBind(BaseViewHolder<D> viewHolder, D model);

    /**
     * BaseViewHolder attach 回 RecyclerView 时的回调
     */
    void onAttach(BaseViewHolder<D> viewHolder);

    /**
     * BaseViewHolder 被回收时的回调
     */
    void onRecycle(BaseViewHolder<D> viewHolder);
}
