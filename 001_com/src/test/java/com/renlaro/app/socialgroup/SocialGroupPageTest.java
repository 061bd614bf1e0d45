package com.renlaro.app.socialgroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import cn.belrador.genericframework.basic.Framework;
import cn.belrador.genericframework.ui.HostActivity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.im.ImAppRule;
import com.renlaro.app.im.message.ChatScreensTest;
import com.renlaro.app.AppNavigationHandler;
import com.renlaro.app.businessbase.gundamadapter.EventRegistry;
import com.renlaro.app.businessbase.webview.BaseWebDialog;
import com.renlaro.app.im.util.DetailFragmentFactory;
import com.renlaro.app.libraries.base.navigation.Navigation;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.channel.ChannelHost;
import com.renlaro.app.libraries.channel.PageType;
import com.renlaro.app.libraries.channel.PagedCallback;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.libraries.channel.TimeUtils;
import com.renlaro.app.socialgroup.R;
import com.renlaro.app.socialgroup.dialog.IMUserInfoDialog;
import com.renlaro.app.socialgroup.fragment.ContentChannelDetailFragment;
import com.renlaro.app.socialgroup.model.SocialGroupModel;
import com.renlaro.app.socialgroup.model.pojo.SocialChannel;
import com.renlaro.app.socialgroup.model.pojo.SocialDetail;
import com.renlaro.stubserver.StartApis;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;

/**
 * Social groups: a group an operator made opens with its channels and its game's details
 * page; the user who opens it is joined (seen by another member), leaves and joins again through
 * the group's model.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h720dp")
public class SocialGroupPageTest {

    @Rule
    public final ImAppRule im = new ImAppRule();

    private ActivityController<? extends Activity> channels;

    @After
    public void closePages() {
        if (channels != null) {
            channels.pause().stop().destroy();
        }
        ChatScreensTest.closePages();
    }

    /** The operator's group for game 7 with a posts channel; returns its id. */
    public static long starClub(ImAppRule im) {
        JSONObject group = im.server("addSocialGroup", ClassParameter.from(String.class, "Star club"),
                ClassParameter.from(long.class, 7L), ClassParameter.from(String.class, "Star"));
        im.server("addSocialChannel", ClassParameter.from(long.class, group.getLongValue("id")),
                ClassParameter.from(String.class, "guides"), ClassParameter.from(int.class, 3));
        return group.getLongValue("id");
    }

    private JSONArray members(String[] viewer, long sg) throws Exception {
        JSONObject query = new JSONObject();
        query.put("socialGroupId", sg);
        return im.post("client/1/socialGroup.onlineUsers", viewer[1], query).getJSONArray("onlineUsers");
    }

    @Test
    public void groupOpensWithChannelsAndAUserJoinsAndLeaves() throws Exception {
        long sg = starClub(im);
        String[] bob = im.user("13800000182", "Bob");
        JSONObject query = new JSONObject();
        query.put("socialGroupId", sg);
        im.post("client/1/socialGroup.join", bob[1], query);
        long ann = im.loggedIn("13800000181", "Ann");
        // AppDelegate registers these, and the handler of the app's links, before a page opens.
        ServiceLocator.register(new DetailFragmentFactory());
        ServiceLocator.register(SocialGroupManager.getInstance());
        Navigation.setDelegate(new AppNavigationHandler());

        // The group's page (its home card's route): its name, and its channels in the channel list.
        View page = ChatScreensTest.open(PageType.socialGroupPage.targetClassName,
                new BundleBuilder().putLong("socialGroupId", sg).getBundle());
        ChatScreensTest.awaitTexts(page, "Star club", "频道", "求助");
        // The expanded menu's first item lists the group's channels.
        View item = ChatScreensTest.find(page.findViewById(R.id.menu_detail), "频道");
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        item.performClick();
        Intent next = ImAppRule.await(() -> shadowOf(Framework.getInstance().getNavigator().getCurrentActivity()).getNextStartedActivity());
        channels = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        ChatScreensTest.awaitTexts(channels.get().getWindow().getDecorView(), "子频道", "Star club", "guides");
        // Opening it the first time joined Ann: Bob sees her among the members.
        assertEquals(ann, members(bob, sg).getJSONObject(1).getLongValue("userId"));
        // The toolbar's details button shows the game's page of the H5 host, in the app's page.
        page.findViewById(R.id.iv_social_detail).performClick();
        HostActivity host = (HostActivity) channels.get();
        WebView web = ImAppRule.await(() -> host.getCurrentFragment() instanceof BaseWebDialog
                ? ((BaseWebDialog) host.getCurrentFragment()).webViewFragment.getWebView() : null);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(ChannelHost.H5.getDefaultHost() + "/game/detail?gameId=7&from=room&"));

        SocialGroupModel model = new SocialGroupModel(sg);
        Object[] left = new Object[1];
        model.exitSocialGroup(sg, new DataResultCallback() {
            @Override
            public void onSuccess(Object data) {
                left[0] = true;
            }

            @Override
            public void onFailure(String code, String message) {
                left[0] = code;
            }
        });
        assertEquals(true, ImAppRule.await(() -> left[0]));
        assertEquals(1, members(bob, sg).size());

        // Back on the page she only watches; she joins by her own choice.
        Object[] joined = new Object[2];
        PagedCallback<SocialDetail, Object> into = new PagedCallback<SocialDetail, Object>() {
            @Override
            public void onSuccess(SocialDetail detail, Object channelList) {
                joined[joined[0] == null ? 0 : 1] = detail;
            }

            @Override
            public void onFailure(String code, String message) {
                joined[joined[0] == null ? 0 : 1] = code;
            }
        };
        model.enterSocialGroup(sg, false, into);
        assertFalse(((SocialDetail) ImAppRule.await(() -> joined[0])).isMember());
        model.enterSocialGroup(sg, true, into);
        SocialDetail member = (SocialDetail) ImAppRule.await(() -> joined[1]);
        assertTrue(member.isMember());
        assertEquals(2, member.socialChannelInfo.size());
        assertEquals(2, members(bob, sg).size());
    }

    /** A post's page shows its author and time, counts the replies it shows and names their authors. */
    @Test
    public void aPostsPageCountsItsReplies() throws Exception {
        String[] bob = im.user("13800000186", "Bob");
        String[] cy = im.user("13800000187", "Cy");
        im.<JSONObject>server("user", ClassParameter.from(long.class, Long.parseLong(cy[0]))).put("avatarUrl", "a.png");
        im.loggedIn("13800000185", "Ann");
        JSONObject post = new JSONObject();
        post.put("channelId", 41);
        // as Bob's app posts it: his message in the channel's group
        post.put("content", "{\"dataType\":\"text\",\"data\":\"{\\\"content\\\":\\\"which boss first?\\\"}\",\"appUid\":\"" + bob[0]
                + "\",\"chatType\":2,\"targetId\":\"41\"}");
        long contentId = im.post("client/1/content.add", bob[1], post).getLongValue("contentId");
        JSONObject reply = new JSONObject();
        reply.put("contentId", contentId);
        reply.put("replyContent", "{\"dataType\":\"text\",\"data\":\"{\\\"content\\\":\\\"take the left path\\\"}\"}");
        im.post("client/1/content.reply", cy[1], reply);
        ServiceLocator.register(new DetailFragmentFactory());

        View page = ChatScreensTest.open(ContentChannelDetailFragment.class.getName(),
                new BundleBuilder().putLong("content_id", contentId).getBundle());
        ChatScreensTest.awaitTexts(page, "Bob", "which boss first?", "Cy", "take the left path", "(1)");
        // no time of 1970, and no origin line ("null") for a post that was not moved
        assertNull(ChatScreensTest.find(page, TimeUtils.formatRelativeDateTime(0)));
        View origin = ChatScreensTest.find(page, "null   ");
        assertTrue(origin == null || !origin.isShown());
    }
    /** An admin's card of a member shows them with what an admin does; 禁言 for 1小时 bans them for an hour. */
    @Test
    public void anAdminBansAMemberFromTheirCard() throws Exception {
        long sg = starClub(im);
        String[] bob = im.user("13800000189", "Bob");
        im.loggedIn("13800000188", "Ann");
        Activity host = Robolectric.setupActivity(Activity.class);
        Framework.getInstance().getNavigator().pushActivity(host);
        new IMUserInfoDialog(host, Long.parseLong(bob[0]), sg, 0, 2, "association", "association_", null).show();
        View card = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ChatScreensTest.awaitTexts(card, "Bob", "禁言", "踢出群聊");
        ((View) ChatScreensTest.find(card, "禁言").getParent()).performClick();
        View times = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ChatScreensTest.awaitTexts(times, "禁止 ", "1小时");
        ChatScreensTest.find(times, "1小时").performClick();
        ChatScreensTest.awaitTexts(card, "取消禁言");
        String status = ((android.widget.TextView) card.findViewById(R.id.tv_ban_speak_status)).getText().toString();
        assertTrue(status, status.startsWith("用户已被禁言，剩余 59分"));
        // 更多 offers 举报, which opens the report page (a web page) on the member.
        ChatScreensTest.find(card, "更多").performClick();
        View more = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ChatScreensTest.awaitTexts(more, "举报");
        ChatScreensTest.find(more, "举报").performClick();
        Intent report = ImAppRule.await(() -> shadowOf(host).getNextStartedActivity());
        assertEquals(PageType.reportPage.targetClassName, report.getStringArrayExtra("ftag")[0]);
    }

    /** A member-only step's join dialog, cancelled, tells the caller so. */
    @Test
    public void cancellingTheJoinDialogReachesTheCaller() throws Exception {
        long sg = starClub(im);
        im.loggedIn("13800000198", "Ann");
        Framework.getInstance().getNavigator().pushActivity(Robolectric.setupActivity(Activity.class));
        String[] told = new String[1];
        new SocialGroupModel(sg).showNotMemberDialog(sg, new PagedCallback<SocialDetail, List<SocialChannel>>() {
            @Override
            public void onSuccess(SocialDetail detail, List<SocialChannel> channelList) {
                told[0] = "joined";
            }

            @Override
            public void onFailure(String code, String message) {
                told[0] = message;
            }
        });
        View ask = ImAppRule.await(ShadowDialog::getLatestDialog).getWindow().getDecorView();
        ChatScreensTest.awaitTexts(ask, "加入社群后才可继续操作");
        ChatScreensTest.find(ask, "取消").performClick();
        assertEquals("取消了加入社群", ImAppRule.await(() -> told[0]));
    }

    /** The channel list, once closed, takes no more channel renames. */
    @Test
    public void aClosedChannelListTakesNoMoreRenames() throws Exception {
        long sg = starClub(im);
        im.loggedIn("13800000198", "Ann");
        View page = ChatScreensTest.open(PageType.socialGroupChannelListDialog.targetClassName,
                new BundleBuilder().putLong("socialGroupId", sg).putLong("gameId", 7).getBundle());
        ChatScreensTest.awaitTexts(page, "子频道", "guides");
        Fragment sheet = ((FragmentActivity) Framework.getInstance().getNavigator().getCurrentActivity())
                .getSupportFragmentManager().findFragmentById(android.R.id.content);
        List<SocialChannel> shown = ReflectionHelpers.getField(sheet, "channels");
        SocialChannel guides = shown.stream().filter(c -> "guides".equals(c.name)).findFirst().get();
        ChatScreensTest.closePages();
        EventRegistry.getInstance().sendEvent("channel_name_change", new BundleBuilder()
                .putLong("socialChannelId", guides.socialChannelId).putString("socialChannelName", "tips").getBundle());
        assertEquals("guides", guides.name);
    }

    /** A game's tools sheet with more than a page of tools shows the next page when scrolled to its end. */
    @Test
    public void theToolsSheetLoadsItsNextPage() throws Exception {
        im.loggedIn("13800000199", "Ann");
        for (int i = 1; i <= 11; i++) {
            ReflectionHelpers.callStaticMethod(StartApis.class, "addTool", ClassParameter.from(long.class, 7L),
                    ClassParameter.from(String.class, "tool " + i), ClassParameter.from(String.class, "/t"));
        }
        View page = ChatScreensTest.open(PageType.socialGroupToolsDialog.targetClassName,
                new BundleBuilder().putLong("gameId", 7).getBundle());
        ChatScreensTest.awaitTexts(page, "tool 1");
        RecyclerView list = page.findViewById(R.id.rv_game_tools);
        ImAppRule.await(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return ChatScreensTest.find(page, "tool 11");
        });
    }
}
