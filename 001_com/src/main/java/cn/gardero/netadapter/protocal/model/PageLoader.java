/*
 * Base for loaders that fetch a list page by page, keeping one PageInfo instance for the loader's
 * whole life and sharing it with callers through getPageInfo.
 */
package cn.gardero.netadapter.protocal.model;

import com.renlaro.app.libraries.channel.PagedCallback;

// 分页数据拉取逻辑的抽象
public abstract class PageLoader<T> {
    private final PageInfo pageInfo = new PageInfo();

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    public abstract void load(PagedCallback<T, PageInfo> callback);

    public abstract void load(PagedCallback<T, PageInfo> callback, boolean force);

    public abstract void loadNext(PagedCallback<T, PageInfo> callback);
}
