/*
 * Maps a paged response whose rooms, total count and page info sit inside a nested data object,
 * with a cache flag beside it. The outer getters read through data and return null or 0 when data
 * is absent. The outer setters create data on first use, so any setter works on a fresh instance.
 */
package com.renlaro.app.room.fragment.sub.model;

import android.support.annotation.Keep;

import cn.gardero.netadapter.protocal.model.PageInfo;

import java.util.List;

@Keep
public class RoomOpenPageResult<T> {

    private ListResult<T> data;
    private boolean isCache;  // 是否是缓存数据

    public ListResult<T> getData() {
        return data;
    }

    public void setData(ListResult<T> data) {
        this.data = data;
    }

    @Keep
    static class ListResult<T> {
        private int count;
        private List<T> list;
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

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }

    public RoomOpenPageResult() {
    }

    /**
     * Builds a result from a list and page info; the setters create data, and count stays 0.
     */
    public RoomOpenPageResult(List<T> list, PageInfo page) {
        setList(list);
        setPage(page);
    }

    public boolean isCache() {
        return isCache;
    }

    public void setCache(boolean cache) {
        isCache = cache;
    }

    public List<T> getList() {
        // Returns null both when data is absent and when data holds no list.
        return null != data ? data.getList() : null;
    }

    public void setList(List<T> list) {
        if (data == null) {
            data = new ListResult<>();
        }
        this.data.setList(list);
    }

    public PageInfo getPage() {
        return null != data ? data.getPage() : null;
    }

    public void setPage(PageInfo page) {
        if (this.data == null) {
            this.data = new ListResult<T>();
        }
        this.data.setPage(page);
    }

    public int getCount() {
        return null != data ? data.getCount() : 0;
    }

    public void setCount(int count) {
        if (data == null) {
            data = new ListResult<>();
        }
        data.setCount(count);
    }

}
