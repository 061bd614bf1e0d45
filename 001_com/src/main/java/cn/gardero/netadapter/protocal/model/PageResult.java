/*
 * Wraps a paged list as fastjson reads it from a nested data object holding list and page, plus an
 * isCache flag. The flat getters and setters for list and page reach into the inner ListResult,
 * creating it on first write so callers need not build the nesting themselves.
 */
package cn.gardero.netadapter.protocal.model;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * 支持嵌套JSON解析的实体
 */
@Keep
public class PageResult<T> {

    @JSONField(name = "data")
    private ListResult<T> data;
    @JSONField(name = "isCache")
    private boolean isCache;

    public boolean isCache() {
        return isCache;
    }

    public void setCache(boolean cache) {
        isCache = cache;
    }

    public ListResult<T> getData() {
        return data;
    }

    public void setData(ListResult<T> data) {
        this.data = data;
    }

    public PageResult() {
    }

    /**
     * Builds the nested data object through setList, so both values end up in one ListResult.
     */
    public PageResult(List<T> list, PageInfo page) {
        setList(list);
        setPage(page);
    }

    /**
     * Returns null when no data object was parsed or set, not an empty list.
     */
    public List<T> getList() {
        if (data != null) {
            return data.getList();
        }
        return null;
    }

    public void setList(List<T> list) {
        if (data == null) {
            data = new ListResult<>();
        }
        data.setList(list);
    }

    public PageInfo getPage() {
        if (data != null) {
            return data.getPage();
        }
        return null;
    }

    public void setPage(PageInfo page) {
        if (data == null) {
            data = new ListResult<>();
        }
        data.setPage(page);
    }

    /**
     * Inner object matching the JSON data value, with keys list and page.
     */
    @Keep
    static class ListResult<T> {
        @JSONField(name = "list")
        private List<T> list;

        @JSONField(name = "page")
        private PageInfo page;

        public List<T> getList() {
            return list;
        }

        public void setList(List<T> list) {
            this.list = list;
        }

        public PageInfo getPage() {
            return page;
        }

        public void setPage(PageInfo page) {
            this.page = page;
        }
    }
}
