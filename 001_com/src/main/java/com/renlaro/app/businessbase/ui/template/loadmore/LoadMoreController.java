/*
 * Commands that switch a load-more indicator between its idle, loading, failed and no-more
 * displays.
 */
package com.renlaro.app.businessbase.ui.template.loadmore;

public interface LoadMoreController {

    /**
     * 重置loadModeView.
     */
    void resetLoadMore();

    /**
     * 切换成等待加载状态
     */
    void showLoadingMore();

    /**
     * 切换成加载失败状态
     */
    void showLoadFailed();

    void showIdle();

    /**
     * 切换成无更多数据状态
     */
    void showNoMore();
}
