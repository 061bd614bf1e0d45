package com.renlaro.app.mine;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import cn.gardero.hradapter.model.TypedItem;

import com.renlaro.app.libraries.channel.PagedCallback;
import com.renlaro.app.libraries.channel.PagedDataSource;
import com.renlaro.app.libraries.channel.UserFollowPresenter;
import com.renlaro.app.mine.model.entity.UserFollowInfo;
import com.renlaro.app.mine.ui.sub.FollowListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The fans and follows lists' paging rule: a refresh replaces the rows, and a failed next page
 * shows the load-more error rather than the page's error.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserFollowPresenterTest {

    @Test
    public void refreshReplacesRowsAndAFailedNextPageIsALoadMoreError() {
        PagedDataSource<UserFollowInfo, Object> pager = new PagedDataSource<UserFollowInfo, Object>() {
            @Override
            public void loadFirstPage(boolean isRefresh, PagedCallback<UserFollowInfo, Object> callback) {
                UserFollowInfo info = new UserFollowInfo();
                info.list = new ArrayList<>(Arrays.asList(new UserFollowInfo.FollowInfo(), new UserFollowInfo.FollowInfo()));
                callback.onSuccess(info, null);
            }

            @Override
            public void loadNextPage(PagedCallback<UserFollowInfo, Object> callback) {
                callback.onFailure("5000", "busy");
            }

            @Override
            public boolean hasNext() {
                return true;
            }
        };
        List<String> calls = new ArrayList<>();
        FollowListView view = new FollowListView() {
            @Override public void updateResult(List<TypedItem<UserFollowInfo.FollowInfo>> rows) { calls.add("replace " + rows.size()); }
            @Override public void showResult(List<TypedItem<UserFollowInfo.FollowInfo>> rows) { calls.add("append " + rows.size()); }
            @Override public void showMessage(String code, String message) { calls.add("page error"); }
            @Override public void showDialog(String code, String message) { calls.add("load-more error " + code); }
            @Override public void showEmpty() { calls.add("empty"); }
            @Override public void setState(boolean loading, boolean onTop) { }
        };
        UserFollowPresenter presenter = new UserFollowPresenter(1, pager);
        presenter.attachView(view);

        presenter.loadData(true);
        presenter.loadData(false);

        assertEquals(Arrays.asList("replace 2", "load-more error 5000"), calls);
    }
}
