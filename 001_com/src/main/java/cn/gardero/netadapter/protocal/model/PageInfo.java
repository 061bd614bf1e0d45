/*
 * Tracks paging state for list requests. Fastjson or the deprecated parse fills it from a server
 * page object, and callers read it to decide whether to request another page and which one. Pages
 * start at 1, and a nextPage of 0 or less means there is no further page. update copies fresh
 * server values into an existing instance, so one PageInfo can be kept across loads, and equals,
 * hashCode and the parcel code all cover the same six fields.
 */
package cn.gardero.netadapter.protocal.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import org.json.JSONObject;

@Keep
public class PageInfo implements Parcelable, PageIndexable<Integer> {

    public static final int FIRST_PAGE = 1;
    /**
     * Default page size that size starts at when no size is given.
     */
    public static final int SIZE = 10;

    /**
     * 当前页面的编号
     */
    @JSONField(name = "currPage")
    public int currPage;
    /**
     * 总页码
     */
    @JSONField(name = "totalPage")
    public int totalPage;
    /**
     * 数量
     */
    @JSONField(name = "total")
    public int total;
    @JSONField(name = "pageCount")
    public int pageCount;
    /**
     * 下一页码
     */
    @JSONField(name = "nextPage")
    public int nextPage;
    /**
     * 每页的数量
     */
    @JSONField(name = "size")
    public int size = SIZE;

    public PageInfo() {
    }

    public PageInfo(int size) {
        this.size = size;
    }

    public int getCurrPage() {
        // Clamps a zero or negative currPage to FIRST_PAGE and stores it, so the getter also
        // repairs the field, and currPage 0 becomes 1.
        if (currPage <= 0) {
            currPage = FIRST_PAGE;
        }
        return currPage;
    }

    public boolean isFirstPage() {
        // Checks the raw field, so currPage 0 returns false until getCurrPage or resetPage sets it
        // to 1.
        return currPage == FIRST_PAGE;
    }

    public boolean hasNext() {
        return hasNext(this);
    }

    public Integer prePageIndex() {
        // Steps back one page but never below 1, so currPage 3 gives 2 and currPage 1 or 0 gives
        // 1.
        return currPage > 1 ? currPage - 1 : FIRST_PAGE;
    }

    public void resetPage() {
        currPage = FIRST_PAGE;
    }

    public void update(PageInfo pageInfo) {
        // A null argument leaves this state untouched, and otherwise all six paging fields are
        // overwritten.
        if (pageInfo == null) {
            return;
        }
        currPage = pageInfo.currPage;
        nextPage = pageInfo.nextPage;
        totalPage = pageInfo.totalPage;
        pageCount = pageInfo.pageCount;
        size = pageInfo.size;
        total = pageInfo.total;
    }

    public static boolean hasNext(PageInfo pageInfo) {
        // A null PageInfo means no next page, and any positive nextPage means one exists.
        return pageInfo != null && pageInfo.nextPage > 0;
    }

    public static boolean isFirstPage(PageInfo pageInfo) {
        // A null PageInfo counts as the first page, so callers with no paging state start from the
        // top.
        return pageInfo == null || pageInfo.currPage == FIRST_PAGE;
    }

    /*
     * interface PageIndexable
     */

    @Override
    public Integer firstPageIndex() {
        return FIRST_PAGE;
    }

    @Override
    public Integer nextPageIndex() {
        // Before the first load currPage is 0, so page 1 is requested. After that nextPage is used
        // and 0 falls back to page 1, so currPage 2 with nextPage 3 gives 3.
        if (currPage <= 0) {
            return FIRST_PAGE;
        }
        return nextPage != 0 ? nextPage : FIRST_PAGE;
    }

    /**
     * 复制分页信息
     */
    @Deprecated
    public void copy(PageInfo pageInfo) {
        update(pageInfo);
    }

    @Deprecated
    public static boolean isLastPage(PageInfo pageInfo) {
        return pageInfo != null && pageInfo.currPage >= pageInfo.totalPage;
    }

    @Deprecated
    public static PageInfo parse(JSONObject pageInfo) {
        if (pageInfo == null) {
            return null;
        }
        PageInfo info = new PageInfo();
        // optInt reads missing keys as 0, including size, which then replaces the default of SIZE.
        info.size = pageInfo.optInt("size");
        info.currPage = pageInfo.optInt("currPage");
        info.totalPage = pageInfo.optInt("totalPage");
        info.total = pageInfo.optInt("total");
        info.pageCount = pageInfo.optInt("pageCount");
        info.nextPage = pageInfo.optInt("nextPage");
        return info;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PageInfo pageInfo = (PageInfo) o;
        if (currPage != pageInfo.currPage) {
            return false;
        }
        if (totalPage != pageInfo.totalPage) {
            return false;
        }
        if (total != pageInfo.total) {
            return false;
        }
        if (pageCount != pageInfo.pageCount) {
            return false;
        }
        if (size != pageInfo.size) {
            return false;
        }
        return nextPage == pageInfo.nextPage;
    }

    @Override
    public int hashCode() {
        int result = currPage;
        result = 31 * result + totalPage;
        result = 31 * result + total;
        result = 31 * result + pageCount;
        result = 31 * result + size;
        result = 31 * result + nextPage;
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.currPage);
        dest.writeInt(this.totalPage);
        dest.writeInt(this.total);
        dest.writeInt(this.pageCount);
        dest.writeInt(this.size);
        dest.writeInt(this.nextPage);
    }

    protected PageInfo(Parcel in) {
        this.currPage = in.readInt();
        this.totalPage = in.readInt();
        this.total = in.readInt();
        this.pageCount = in.readInt();
        this.size = in.readInt();
        this.nextPage = in.readInt();
    }

    public static final Parcelable.Creator<PageInfo> CREATOR = new Parcelable.Creator<PageInfo>() {
        @Override
        public PageInfo createFromParcel(Parcel source) {
            return new PageInfo(source);
        }

        @Override
        public PageInfo[] newArray(int size) {
            return new PageInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
