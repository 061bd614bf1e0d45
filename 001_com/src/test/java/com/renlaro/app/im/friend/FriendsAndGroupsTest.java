package com.renlaro.app.im.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.view.View;

import cn.gardero.im.model.GroupInfo;
import cn.gardero.im.model.GroupMember;
import cn.gardero.im.model.MemberParam;

import com.renlaro.app.im.ImAppRule;
import com.renlaro.app.im.R;
import com.renlaro.app.im.friend.model.FriendListPager;
import com.renlaro.app.im.friend.model.IMFriend;
import com.renlaro.app.im.message.ChatScreensTest;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.channel.NetResponse;
import com.renlaro.app.libraries.channel.GroupService;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.libraries.channel.PagedCallback;
import com.renlaro.app.libraries.channel.ResultCallbackAdapter;
import com.renlaro.app.libraries.uikit.ptr.PtrFrameLayout;
import com.renlaro.messageapi.MessageCenter;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * The friend list (IMFriendFragment's "my friends" tab, IMFriendListFragment type 0) lists
 * the users the replacement server keeps as mutual follows; a group created through the app's
 * group service (GroupManager) is read back by later calls, and a member its owner bans is listed
 * as banned.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h720dp")
public class FriendsAndGroupsTest {

    @Rule
    public final ImAppRule im = new ImAppRule();

    @After
    public void closePages() {
        ChatScreensTest.closePages();
    }

    @Test
    public void friendListLoadsMutualFollowsFromTheServer() throws Exception {
        long bob = im.signUp("13800000072", "bob friend");
        long carl = im.signUp("13800000073", "carl fan");
        long ann = im.loggedIn("13800000071", "ann");
        follows(ann).add(bob);
        follows(bob).add(ann);
        follows(carl).add(ann);

        View page = ChatScreensTest.open("com.renlaro.app.im.friend.IMFriendListFragment",
                new BundleBuilder().putInt("type", 0).getBundle());
        ChatScreensTest.awaitTexts(page, "bob friend");
        // Only a follow both ways makes a friend.
        assertNull(ChatScreensTest.find(page, "carl fan"));
    }

    @Test
    public void aFailedPullToRefreshEndsTheRefresh() throws Exception {
        long bob = im.signUp("13800000077", "bob friend");
        long ann = im.loggedIn("13800000076", "ann");
        follows(ann).add(bob);
        follows(bob).add(ann);

        View page = ChatScreensTest.open(FailingRefresh.class.getName(), new BundleBuilder().putInt("type", 0).getBundle());
        ChatScreensTest.awaitTexts(page, "bob friend");
        PtrFrameLayout ptr = page.findViewById(R.id.ptr_view);
        ptr.setLoadingMinTime(0);
        ptr.autoRefresh(true, 0);
        // The refresh ends, so the header goes back and the list can be pulled again.
        assertFalse(ptr.isRefreshing());
    }

    /** The friend list whose refresh fails, as when the network drops after the first load. */
    public static class FailingRefresh extends IMFriendListFragment {
        @Override
        protected FriendListPager createFriendAdapter() {
            return new FriendListPager(0) {
                private boolean loaded;

                @Override
                public void loadFirstPage(boolean refresh, PagedCallback<List<IMFriend>, Void> callback) {
                    if (loaded) {
                        callback.onFailure("5000000", "network down");
                    } else {
                        loaded = true;
                        super.loadFirstPage(refresh, callback);
                    }
                }
            };
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aCreatedGroupIsReadBack() throws Exception {
        long bob = im.signUp("13800000075", "bob");
        long ann = im.loggedIn("13800000074", "ann");
        GroupService groups = MessageCenter.getInstance().getGroupService();

        Object[] created = new Object[1];
        groups.createGroup(ann, "team", "", 1,
                Collections.singletonList(new MemberParam(String.valueOf(bob), "bob")), into(created));
        long groupId = (Long) ImAppRule.await(() -> created[0]);

        Object[] mine = new Object[1];
        groups.getMyGroups(into(mine));
        List<GroupInfo> list = (List<GroupInfo>) ImAppRule.await(() -> mine[0]);
        assertEquals(1, list.size());
        assertEquals(groupId, list.get(0).target);
        assertEquals("team", list.get(0).name);
        assertEquals(String.valueOf(ann), list.get(0).owner);

        Object[] members = new Object[1];
        groups.getGroupMembers(groupId, 1, 20, into(members));
        assertEquals(2, ((List<GroupMember>) ImAppRule.await(() -> members[0])).size());

        // The owner bans a member for an hour: the group's banned list has them.
        Object[] banned = new Object[1];
        groups.setMembersBanned(groupId, true, Collections.singletonList(String.valueOf(bob)), 1, new ResultCallbackAdapter() {
            @Override
            public void onResponse(NetResponse response) {
                groups.getMuteMembers(groupId, true, into(banned));
            }
        });
        assertEquals(String.valueOf(bob), ((List<GroupMember>) ImAppRule.await(() -> banned[0])).get(0).memberId);
    }

    private Set<Long> follows(long uid) {
        return im.server("follows", ClassParameter.from(long.class, uid));
    }

    private static <T> DataResultCallback<T> into(Object[] out) {
        return new DataResultCallback<T>() {
            @Override
            public void onSuccess(T data) {
                out[0] = data;
            }

            @Override
            public void onFailure(String code, String message) {
                out[0] = "failed " + code + " " + message;
            }
        };
    }
}
