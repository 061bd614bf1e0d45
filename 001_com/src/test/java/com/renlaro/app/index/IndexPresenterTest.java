package com.renlaro.app.index;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import cn.gardero.hradapter.model.TypedItem;

import com.renlaro.app.index.model.entity.BannerData;
import com.renlaro.app.index.model.entity.HomeData;
import com.renlaro.app.index.ui.IndexListCallback;
import com.renlaro.app.libraries.channel.IndexPresenter;
import com.renlaro.app.libraries.channel.PagedCallback;
import com.renlaro.app.libraries.channel.PagedDataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The home feed's loading rule: the first page comes as area 1 (the large cards) then area 2 (the
 * list), a later page is appended, and the end of the feed is reported once there is no next page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IndexPresenterTest {

    private static HomeData page(String... cards) {
        HomeData data = new HomeData();
        data.contentList = new ArrayList<>(Arrays.asList(cards));
        return data;
    }

    @Test
    public void firstPageFillsCardsThenListAndMorePagesAreAppended() {
        boolean[] hasNext = {true};
        PagedDataSource<HomeData, Object> feed = new PagedDataSource<HomeData, Object>() {
            @Override
            public void loadFirstPage(boolean isRefresh, PagedCallback<HomeData, Object> callback) {
                callback.onSuccess(page("{\"contentType\":4,\"gameId\":7}"), 1);
                callback.onSuccess(page("{\"contentType\":3,\"bannerList\":[]}", "{\"contentType\":1,\"gameId\":8}"), 2);
            }

            @Override
            public void loadNextPage(PagedCallback<HomeData, Object> callback) {
                hasNext[0] = false;
                callback.onSuccess(page("{\"contentType\":9}", "{\"contentType\":1,\"gameId\":9}"), 2);
            }

            @Override
            public boolean hasNext() {
                return hasNext[0];
            }
        };
        List<String> calls = new ArrayList<>();
        IndexListCallback view = new IndexListCallback() {
            @Override public void onItemsLoaded(List<TypedItem> items) { calls.add("cards " + items.size()); }
            @Override public void updateResult(List<TypedItem> items) {
                calls.add("list " + items.size() + (items.get(0).getEntry() instanceof BannerData ? " banner" : ""));
            }
            @Override public void showResult(List<TypedItem> items) { calls.add("more " + items.size()); }
            @Override public void showEmpty() { calls.add("end"); }
            @Override public void onRefreshFailed(String code, String message) { calls.add("error"); }
            @Override public void onLoadMoreFailed(String code, String message) { calls.add("more error"); }
            @Override public void loadPage(boolean refresh, boolean userTriggered) { }
        };
        IndexPresenter<IndexListCallback> presenter = new IndexPresenter<>(feed);
        presenter.attachView(view);

        presenter.loadHomeData(true);
        presenter.loadHomeData(false);
        presenter.loadHomeData(false);

        // An unknown content type is dropped from the page.
        assertEquals(Arrays.asList("cards 1", "list 2 banner", "more 1", "end"), calls);
    }
}
