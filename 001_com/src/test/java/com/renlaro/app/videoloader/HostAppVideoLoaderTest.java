package com.renlaro.app.videoloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import cn.belrador.genericframework.basic.Framework;
import cn.belrador.genericframework.ui.HostActivity;

import com.jalvevia.videoplayer.api.base.UVideoPlayer;
import com.jalvevia.videoplayer.api.base.UVideoPlayerProxy;
import com.renlaro.app.libraries.channel.AppContext;
import com.renlaro.app.libraries.channel.AppEnvironment;
import com.renlaro.app.account.AccountServerRule;
import com.renlaro.app.videoloader.view.VideoFullLayout;

import org.junit.Rule;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HostAppVideoLoaderTest {

    @Rule
    public final AccountServerRule server = new AccountServerRule();

    @Test
    public void loaderSetsUpThePlayerBuiltIntoTheAppAndPlaysAUrl() throws Exception {
        AppContext.getInstance().setEnvironment(new AppEnvironment(RuntimeEnvironment.getApplication()));
        final AtomicReference<UVideoPlayerProxy> player = new AtomicReference<>();
        HostAppVideoLoader.getInstance(RuntimeEnvironment.getApplication()).createPlayer("sys",
                new HostAppVideoLoader.LoadCallback() {
                    @Override
                    public void onError(int code, String msg) {
                    }

                    @Override
                    public void onSuccess(UVideoPlayerProxy p) {
                        player.set(p);
                    }
                });
        long end = System.currentTimeMillis() + 10000;
        while (player.get() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        UVideoPlayerProxy video = player.get();
        final boolean[] prepared = new boolean[1];
        video.setOnPreparedListener(new UVideoPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
                prepared[0] = true;
            }
        });
        video.setDataSource("http://127.0.0.1/video.mp4");
        video.prepare();
        assertTrue(prepared[0]);
        assertFalse(video.isPlaying());
        video.start();
        assertTrue(video.isPlaying());
        assertEquals(1280, video.getVideoWidth());
    }

    /**
     * The video preview, opened as the IM and social-group video rows open it, plays the
     * row's video on the player the loader sets up.
     */
    @Test
    public void thePreviewARowOpensPlaysItsVideo() throws Exception {
        // The preview opens in the app's page host in front (its fragment names no host of its own).
        Activity page = server.track(Robolectric.buildActivity(HostActivity.class)).setup().get();
        Framework.getInstance().getNavigator().pushActivity(page);
        VideoPreviewFragment.launch("http://127.0.0.1/v.mp4", null, 0, 640, 360);

        VideoFullLayout video = AccountServerRule.await(() -> find(page.getWindow().getDecorView()));
        AccountServerRule.await(() -> video.isPlaying() ? true : null);
        assertEquals("http://127.0.0.1/v.mp4", video.getVideoUrl());
    }

    private static VideoFullLayout find(View view) {
        if (view instanceof VideoFullLayout) {
            return (VideoFullLayout) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                VideoFullLayout found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
