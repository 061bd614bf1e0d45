/*
 * Generic callback that fills a view holder of type VH from a data item of type D.
 */
package com.renlaro.app.stat;

public interface ItemBinder<VH, D> {

    /**
     * 为item绑定数据
     */
    void bind(VH holder, D data);
}
