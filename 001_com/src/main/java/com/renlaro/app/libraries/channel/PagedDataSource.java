package com.renlaro.app.libraries.channel;

/**
 * A list model loaded page by page: the first page (again on refresh), then each next page while
 * there is one.
 *
 * @param <T> page data
 * @param <E> page extra, e.g. the page info
 */
public interface PagedDataSource<T, E> {

    void loadFirstPage(boolean isRefresh, PagedCallback<T, E> callback);

    void loadNextPage(PagedCallback<T, E> callback);

    boolean hasNext();
}
