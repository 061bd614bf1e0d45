package com.renlaro.app.videoloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.jalvevia.videoplayer.api.base.UVideoPlayer;
import com.jalvevia.videoplayer.api.base.UVideoPlayerProxy;
import com.renlaro.app.libraries.channel.AppContext;
import com.renlaro.app.libraries.channel.AppEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HostAppVideoLoaderTest {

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
}
