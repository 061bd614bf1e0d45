/*
 * Loads home page content page by page from a PagedDataSource and hands it to the attached view as
 * list items. A refresh reloads the first page; otherwise the next page is fetched while the
 * source reports one exists, and an exhausted source makes the view show its empty state. Each
 * page's content arrives as JSON strings, which toCardItems turns into wrapped card items chosen
 * by contentType. All view calls go through runOnView.
 */
package com.renlaro.app.libraries.channel;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.renlaro.app.index.model.entity.BannerData;
import com.renlaro.app.index.model.entity.CommunityCardItem;
import com.renlaro.app.index.model.entity.GameCardItem;
import com.renlaro.app.index.model.entity.HomeData;
import com.renlaro.app.index.model.entity.IndexItem;
import com.renlaro.app.index.model.entity.LiveCardItem;
import com.renlaro.app.index.ui.IndexListCallback;

import cn.gardero.hradapter.model.TypedItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页内容加载
 */
public class IndexPresenter<V extends IndexListCallback> extends BasePresenter<V> {

    private final PagedDataSource dataSource;

    public IndexPresenter(PagedDataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * With refresh true the first page is reloaded. With false the next page is loaded, or
     * showEmpty is called when the source reports no further page.
     */
    public void loadHomeData(boolean refresh) {
        if (refresh) {
            dataSource.loadFirstPage(true, new PagedCallback<HomeData, Object>() {
                @Override
                public void onSuccess(final HomeData data, Object extra) {
                    // extra decides how a refreshed first page reaches the view: 1 calls
                    // onItemsLoaded, 2 calls updateResult, any other Integer does nothing, and
                    // null or a non-Integer calls updateResult. The instanceof test alone already
                    // excludes null.
                    if (extra != null && extra instanceof Integer) {
                        if ((Integer) extra == 1) {
                            IndexPresenter.this.runOnView(callback -> showLoaded(data, callback));
                        } else if ((Integer) extra == 2) {
                            IndexPresenter.this.runOnView(callback -> showRefreshed(data, callback));
                        }
                    } else {
                        IndexPresenter.this.runOnView(callback -> showDefault(data, callback));
                    }
                }

                private void showLoaded(HomeData data, IndexListCallback callback) {
                    callback.onItemsLoaded(toCardItems(data.contentList));
                }

                private void showRefreshed(HomeData data, IndexListCallback callback) {
                    callback.updateResult(toCardItems(data.contentList));
                }

                private void showDefault(HomeData data, IndexListCallback callback) {
                    callback.updateResult(toCardItems(data.contentList));
                }

                @Override
                public void onFailure(final String errorCode, final String message) {
                    IndexPresenter.this.runOnView(callback -> showError(errorCode, message, callback));
                }

                private void showError(String errorCode, String message, IndexListCallback callback) {
                    callback.onRefreshFailed(errorCode, message);
                }
            });
        } else if (dataSource.hasNext()) {
            dataSource.loadNextPage(new PagedCallback<HomeData, Object>() {

                @Override
                public void onSuccess(HomeData data, Object extra) {
                    IndexPresenter.this.runOnView(callback -> showLoaded(data, callback));
                }

                private void showLoaded(HomeData data, IndexListCallback callback) {
                    callback.showResult(toCardItems(data.contentList));
                }

                @Override
                public void onFailure(final String errorCode, final String message) {
                    IndexPresenter.this.runOnView(callback -> showError(errorCode, message, callback));
                }

                private void showError(String errorCode, String message, IndexListCallback callback) {
                    callback.onLoadMoreFailed(errorCode, message);
                }
            });
        } else {
            runOnView(IndexPresenter::showEmpty);
        }
    }

    private static void showEmpty(IndexListCallback callback) {
        callback.showEmpty();
    }

    private List<TypedItem> toCardItems(List<String> itemJsons) {
        List<TypedItem> list = new ArrayList<>();
        // Null or empty content gives an empty list, so the view is still called, with no items.
        if (itemJsons == null || itemJsons.isEmpty()) {
            return list;
        }

        for (String json : itemJsons) {
            IndexItem indexItem = null;
            // fastjson's getIntValue gives 0 when contentType is missing, which falls to default
            // and drops the entry, as does any type outside 1 to 4.
            switch (JSON.parseObject(json).getIntValue("contentType")) {
                case 1:
                    indexItem = JsonUtils.parseObject(json, GameCardItem.class);
                    break;
                case 2:
                    indexItem = JsonUtils.parseObject(json, LiveCardItem.class);
                    LiveCardItem liveItem = (LiveCardItem) indexItem;
                    // A live card with no live URL is shown as a game card instead: contentType 2
                    // with an empty liveUrl yields the item from convToGameCardItem.
                    if (TextUtils.isEmpty(liveItem.getLiveUrl())) {
                        indexItem = liveItem.convToGameCardItem();
                    }
                    break;
                case 3:
                    // Banners are added here directly and leave indexItem null, so the check below
                    // does not add them a second time.
                    list.add(TypedItem.wrap(JsonUtils.parseObject(json, BannerData.class)));
                    break;
                case 4:
                    indexItem = JsonUtils.parseObject(json, CommunityCardItem.class);
                    break;
                default:
                    break;
            }

            // Items keep the order of the JSON list; dropped entries leave no gap.
            if (indexItem != null) {
                list.add(TypedItem.wrap(indexItem));
            }
        }

        return list;
    }
}
