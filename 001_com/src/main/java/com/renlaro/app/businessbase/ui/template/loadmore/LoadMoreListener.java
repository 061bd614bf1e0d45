/*
 * Callback that a load-more indicator invokes to request more items.
 */
package com.renlaro.app.businessbase.ui.template.loadmore;

public interface LoadMoreListener {

    /**
     * 加载更多的回调
     */
    void onLoadMore();
}
