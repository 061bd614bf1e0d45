package com.renlaro.app.cloudgame;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.cloudgame.manager.CloudGameManager;
import com.renlaro.app.im.ImAppRule;
import com.renlaro.app.im.message.ChatScreensTest;
import com.renlaro.app.im.util.DetailFragmentFactory;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.channel.PageType;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.socialgroup.SocialGroupManager;
import com.renlaro.app.socialgroup.SocialGroupPageTest;
import com.renlaro.app.socialgroup.dialog.StartGameDialog;
import com.renlaro.request.CloudGameServerStandIn;
import com.renlaro.testing.ShadowJniBridge;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * A way in: a social group's page starts the group's game (its start button, then the
 * solo start); the server hands out a play, the play screen opens on the core's stand-in, and
 * leaving it ends the server's play.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowJniBridge.class, instrumentedPackages = "com.renlaro.sdk",
        qualifiers = "w360dp-h720dp")
public class GroupGameStartTest {

    @Rule
    public final ImAppRule im = new ImAppRule();
    private CloudGameServerStandIn engineServer;

    @After
    public void tearDown() {
        ChatScreensTest.closePages();
        engineServer.stop();
    }

    @Test
    public void aGroupsGameStartsFromItsPageAndLeavingEndsThePlay() throws Exception {
        long sg = SocialGroupPageTest.starClub(im);
        im.loggedIn("13800000187", "Cat");
        engineServer = CloudGamePlayTest.setUpPlay();
        // AppDelegate registers these before a page opens.
        ServiceLocator.register(new DetailFragmentFactory());
        ServiceLocator.register(SocialGroupManager.getInstance());
        View page = ChatScreensTest.open(PageType.socialGroupPage.targetClassName,
                new BundleBuilder().putLong("socialGroupId", sg).getBundle());
        ChatScreensTest.awaitTexts(page, "Star club");

        page.findViewById(R.id.btn_start_game).performClick();
        Dialog start = ImAppRule.await(() -> ShadowDialog.getLatestDialog() instanceof StartGameDialog
                ? ShadowDialog.getLatestDialog() : null);
        start.findViewById(R.id.btn_solo_game).performClick();
        Activity play = CloudGamePlayTest.playScreen(engineServer);
        assertEquals(7, CloudGameManager.getInstance().getPrimaryOrSecondaryRuntime().getGameId());
        JSONObject served = CloudGamePlayTest.plays().values().iterator().next();
        assertEquals(7, served.getIntValue("gameId"));
        // The core's stand-in came through setup, connection and first frame to the game's launcher.
        ImAppRule.await(() -> engineServer.getEvents().isEmpty() ? null : true);
        assertEquals("launcher", engineServer.getEvents().get(0).getString("event"));

        CloudGamePlayTest.exit(play);
        ImAppRule.await(() -> CloudGamePlayTest.plays().isEmpty() ? true : null);
        assertEquals(true, served.containsKey("endTime"));
    }
}
