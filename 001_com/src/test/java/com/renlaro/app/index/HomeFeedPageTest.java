package com.renlaro.app.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import cn.belrador.genericframework.basic.Framework;

import com.renlaro.app.account.AccountServerRule;
import com.renlaro.app.im.message.ChatScreensTest;
import com.renlaro.app.im.util.DetailFragmentFactory;
import com.renlaro.app.index.model.entity.IndexItem;
import com.renlaro.app.index.video.VideoLayoutWrapper;
import com.renlaro.app.index.video.VideoReportParams;
import com.renlaro.app.libraries.channel.CardItemUpdateModel;
import com.renlaro.app.libraries.channel.LineMeManager;
import com.renlaro.app.libraries.channel.PageType;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.messageapi.MessageCenter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Route index, the main page's first tab: the home tab loads the main page
 * through HomeDataLoader from the server and shows a community card for the social group it has;
 * the card opens the group's page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HomeFeedPageTest {

    @Rule
    public final AccountServerRule server = new AccountServerRule();

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void homeTabShowsTheServersCommunity() throws Exception {
        Activity page = mainPageWithCommunity("13800000061", "Raiders");
        // The card opens the group's page (with the services AppDelegate registers for its chat).
        ServiceLocator.register(new DetailFragmentFactory());
        ServiceLocator.register(new LineMeManager());
        View card = ChatScreensTest.find(page.getWindow().getDecorView(), "Raiders");
        while (!card.isClickable()) {
            card = (View) card.getParent();
        }
        card.performClick();
        AccountServerRule.await(() -> shows(page.getWindow().getDecorView(), "频道") ? page : null);
    }

    @Test
    public void theLoadedFeedKeepsTheCommunityCardInView() throws Exception {
        Activity page = mainPageWithCommunity("13800000062", "Rangers");
        View decor = page.getWindow().getDecorView();
        // The window is drawn frame by frame as the clock moves, as on a device, so what slides as
        // it is drawn moves on: the first page, the community card, stays where the feed showed it.
        Bitmap frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 120; i++) {
            SystemClock.sleep(16);
            shadowOf(Looper.getMainLooper()).idle();
            decor.draw(new Canvas(frame));
        }
        ViewGroup slide = decor.findViewById(com.renlaro.app.R.id.vertical_slide);
        assertEquals(0, slide.getChildAt(0).getTop());
    }

    /** A pull to refresh clears the home cards while the card thread walks them: that thread lives on. */
    @Test
    public void clearingTheCardsWhileTheCardThreadWalksThemKeepsItRunning() throws Exception {
        MessageCenter.init(RuntimeEnvironment.getApplication());
        final CardItemUpdateModel model = CardItemUpdateModel.getInstance();
        final CountDownLatch walking = new CountDownLatch(1);
        final CountDownLatch cleared = new CountDownLatch(1);
        // A card whose comparison on the card thread waits a moment, so the clear lands mid-walk.
        IndexItem card = new IndexItem() {
            @Override
            public boolean equals(Object o) {
                if (Thread.currentThread() == model) {
                    walking.countDown();
                    try {
                        cleared.await(500, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException ignored) {
                    }
                }
                return o == this;
            }
        };
        try {
            model.addIndexItem(card);
            assertTrue(drains(model));
            model.removeIndexItem(card);
            assertTrue(walking.await(2, TimeUnit.SECONDS));
            model.clearCards();
            cleared.countDown();
            assertTrue("the card thread died", drains(model));
        } finally {
            model.destroy();
        }
    }

    private static boolean drains(HandlerThread thread) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        new Handler(thread.getLooper()).post(done::countDown);
        return done.await(2, TimeUnit.SECONDS);
    }

    @Test
    public void aVideoCardsMuteButtonMutesItsSound() throws Exception {
        Activity page = Robolectric.setupActivity(Activity.class);
        VideoLayoutWrapper card = new VideoLayoutWrapper(page);
        page.setContentView(card);
        card.bind("http://127.0.0.1/v.mp4", new VideoReportParams.Builder().setGameId(7).build());
        card.findViewById(com.renlaro.app.R.id.index_live_vh_game_cover_play).performClick();
        AccountServerRule.await(() -> card.isPlaying() ? true : null);

        ImageView mute = card.findViewById(com.renlaro.app.R.id.btn_mute);
        mute.performClick();
        assertFalse(card.isVideoFullscreen());
        assertEquals(com.renlaro.app.R.drawable.cg_video_voice_icon_off, shadowOf(mute.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aVideoCardsPlayButtonPausesAndPlaysAgain() throws Exception {
        Activity page = Robolectric.setupActivity(Activity.class);
        VideoLayoutWrapper card = new VideoLayoutWrapper(page);
        page.setContentView(card);
        card.bind("http://127.0.0.1/v.mp4", new VideoReportParams.Builder().setGameId(7).build());
        card.findViewById(com.renlaro.app.R.id.index_live_vh_game_cover_play).performClick();
        AccountServerRule.await(() -> card.isPlaying() ? true : null);

        View play = card.findViewById(com.renlaro.app.R.id.btn_play);
        play.performClick();
        AccountServerRule.await(() -> card.isPlaying() ? null : true);
        play.performClick();
        AccountServerRule.await(() -> card.isPlaying() ? true : null);
    }

    /** The main page of a signed-up user, once it shows the community an operator made for a game. */
    private Activity mainPageWithCommunity(String phone, String group) throws Exception {
        server.signedUp(phone);
        // The app's start brings up the message center before the main page.
        MessageCenter.init(RuntimeEnvironment.getApplication());
        // An operator made a social group for a game.
        server.server("addSocialGroup", ClassParameter.from(String.class, group),
            ClassParameter.from(long.class, 7L), ClassParameter.from(String.class, "Star"));

        // Pages open from the activity in front, as from the launcher at the app's start.
        Framework.getInstance().getNavigator().pushActivity(Robolectric.setupActivity(Activity.class));
        PageType.mainPage.jump();
        Activity page = AccountServerRule.await(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next == null ? null : (Activity) Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        });
        AccountServerRule.await(() -> shows(page.getWindow().getDecorView(), group) ? page : null);
        return page;
    }
}
