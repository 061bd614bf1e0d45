package com.renlaro.app.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import cn.belrador.genericframework.basic.Framework;
import cn.gardero.hradapter.model.TypedItem;
import cn.gardero.netadapter.host.NGEnv;

import com.renlaro.app.account.AccountServerRule;
import com.renlaro.app.businessbase.ui.FollowBtn;
import com.renlaro.app.libraries.channel.BlacklistService;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.channel.ChannelHost;
import com.renlaro.app.libraries.channel.PageType;
import com.renlaro.app.libraries.channel.PagedCallback;
import com.renlaro.app.libraries.channel.PagedDataSource;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.libraries.channel.UserFollowPresenter;
import com.renlaro.app.mine.model.entity.UserFollowInfo;
import com.renlaro.app.mine.ui.sub.FollowListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * The fans and follows lists (route mine_fans_and_follow): following a fan from the list, and
 * their paging rule: a refresh replaces the rows, and a failed next page shows the load-more error
 * rather than the page's error.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserFollowPresenterTest {

    @Rule
    public final AccountServerRule server = new AccountServerRule();

    /**
     * A fan's row has the follow button: following back makes it 互相关注, unfollowing makes it
     * 关注 again, and the server's follow list matches each time.
     */
    @Test
    public void followingAFanBackAndUnfollowing() throws Exception {
        long fan = server.signedUp("13800000062").getLongValue("userId");
        long me = server.signedUp("13800000061").getLongValue("userId");
        server.<Set<Long>>server("follows", ClassParameter.from(long.class, fan)).add(me);
        ChannelHost.NON_CORE.setHost(NGEnv.ONLINE, ChannelHost.CORE.getHost(NGEnv.ONLINE));
        // The service the app registers at its start, through which the button follows.
        ServiceLocator.register(new BlacklistService());

        Framework.getInstance().getNavigator().pushActivity(server.track(Robolectric.buildActivity(Activity.class)).setup().get());
        PageType.mineFansAndFollowPage.jumpWithParams(new BundleBuilder().putLong("target_userId", me)
                .putString("tab_tag", "fans").getBundle());
        Activity page = AccountServerRule.await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return server.openStarted();
        });
        FollowBtn button = AccountServerRule.await(() -> {
            View root = page.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            return followButton(root);
        });
        assertEquals("关注", button.getText().toString());
        Set<Long> myFollows = server.server("follows", ClassParameter.from(long.class, me));

        button.performClick();
        AccountServerRule.await(() -> "互相关注".equals(button.getText().toString()) ? button : null);
        assertTrue(myFollows.contains(fan));
        button.performClick();
        AccountServerRule.await(() -> "关注".equals(button.getText().toString()) ? button : null);
        assertFalse(myFollows.contains(fan));
    }

    private static FollowBtn followButton(View view) {
        if (view instanceof FollowBtn && view.isShown()) {
            return (FollowBtn) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            FollowBtn found = followButton(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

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
            @Override public void onRefreshFailed(String code, String message) { calls.add("page error"); }
            @Override public void onLoadMoreFailed(String code, String message) { calls.add("load-more error " + code); }
            @Override public void showEmpty() { calls.add("empty"); }
            @Override public void loadPage(boolean refresh, boolean userTriggered) { }
        };
        UserFollowPresenter presenter = new UserFollowPresenter(1, pager);
        presenter.attachView(view);

        presenter.loadData(true);
        presenter.loadData(false);

        assertEquals(Arrays.asList("replace 2", "load-more error 5000"), calls);
    }
}
