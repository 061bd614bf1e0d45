package com.renlaro.app.libraries.channel;

/**
 * Callbacks from a channel presenter to its view; T is the result type.
 */
public interface ChannelView<T> extends MvpView {
    /**
     * Called when there is no data to show, instead of calling showResult.
     */
    void showEmpty();

    void showResult(T value);

    void onRefreshFailed(String errorCode, String message);

    /**
     * Loads the first page when refresh is true, else the next one; userTriggered tells a user pull.
     */
    void loadPage(boolean refresh, boolean userTriggered);

    /**
     * 更新结果页
     *
     * @param value 最新结果
     */
    void updateResult(T value);

    /**
     * 加载下一页失败
     *
     * @param errorCode
     * @param message
     */
    void onLoadMoreFailed(String errorCode, String message);
}
