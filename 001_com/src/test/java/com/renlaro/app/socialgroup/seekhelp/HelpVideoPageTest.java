package com.renlaro.app.socialgroup.seekhelp;

import android.app.Application;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.im.ImAppRule;
import com.renlaro.app.im.message.ChatScreensTest;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.channel.PageType;
import com.renlaro.app.socialgroup.R;
import com.renlaro.app.videoloader.view.VideoFullLayout;
import com.renlaro.stubserver.StartApis;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Help videos: a help-play the operator put in opens on the video page, plays and
 * pauses; the game's other video, once its request is deleted, gives the page's own message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h760dp")
public class HelpVideoPageTest {

    @Rule
    public final ImAppRule im = new ImAppRule();

    @After
    public void closePages() {
        ChatScreensTest.closePages();
    }

    @Test
    public void aHelpVideoOpensOnItsPageAndPlays() throws Exception {
        im.loggedIn("13800000191", "Ann");
        long bob = im.signUp("13800000192", "Bob");
        String[] cat = im.user("13800000193", "Cat");
        JSONObject video = StartApis.addHelpVideo(7, Long.parseLong(cat[0]), bob, "boss of level 3 beaten");
        JSONObject other = StartApis.addHelpVideo(7, Long.parseLong(cat[0]), bob, "the hidden key found");

        // As a card of the game's chosen videos opens it: the video, its helper and the other one recommended.
        View page = ChatScreensTest.open(PageType.helpVideoDetailPage.targetClassName,
                new BundleBuilder().putLong("select_id", video.getLongValue("id")).getBundle());
        // On the real clock while it plays: awaitTexts moves the Robolectric clock 50 ms a look without
        // sleeping, and on a slow machine played the 60 s video to its end; the length shows once paused.
        ImAppRule.await(() -> ChatScreensTest.showsAll(page, "Bob", "boss of level 3 beaten", "the hidden key found") ? true : null);
        VideoFullLayout layout = page.findViewById(R.id.video_layout);
        ImAppRule.await(() -> layout.isPlaying() ? true : null);
        page.findViewById(R.id.btn_play).performClick();
        ImAppRule.await(() -> layout.isPlaying() ? null : true);
        ChatScreensTest.awaitTexts(page, "01:00");

        // The other video's request is deleted by its author: the recommendation no longer opens.
        im.post("client/1/help.info.delete", cat[1], new JSONObject().fluentPut("helpId", other.getLongValue("helpId")));
        View recommended = ChatScreensTest.find(page, "the hidden key found");
        while (!recommended.hasOnClickListeners()) {
            recommended = (View) recommended.getParent();
        }
        recommended.performClick();
        ChatScreensTest.awaitTexts(page, "加载失败", "重试");
    }
}
