/*
 * Supplies the page index for first and next page loads.
 */
package cn.gardero.netadapter.protocal.model;

/**
 * 泛型定义下一页索引的提供
 */
public interface PageIndexable<T> {

    T firstPageIndex();

    /**
     * 返回下一页的索引
     */
    T nextPageIndex();
}
