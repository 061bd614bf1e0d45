package com.renlaro.app.libraries.channel;

import android.view.View;

import cn.gardero.hradapter.model.ObservableList;

/**
 * Long-press callback for an item in an HR adapter list; returning true marks the event as
 * consumed.
 */
public interface ItemLongClickListener<D> {

    /**
     * 点击某一个 HR 元素的回调
     *
     * @param data     绑定的数据
     * @param position 绑定的位置
     * @return 事件是否被消费
     */
    boolean onLongClick(View view, ObservableList observableList, int position, D data);
}
