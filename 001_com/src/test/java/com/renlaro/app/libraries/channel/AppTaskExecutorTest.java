package com.renlaro.app.libraries.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import com.renlaro.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppTaskExecutorTest {

    @Test
    public void backgroundWorkHandsItsResultToTheMainThread() throws Exception {
        AtomicReference<Thread> ranOn = new AtomicReference<>();
        CountDownLatch posted = new CountDownLatch(1);
        AppTaskExecutor.execute(() -> {
            AppTaskExecutor.runOnUiThread(() -> ranOn.set(Thread.currentThread()));
            posted.countDown();
        });
        assertTrue(posted.await(5, TimeUnit.SECONDS));
        ShadowLooper.idleMainLooper();
        assertSame(Looper.getMainLooper().getThread(), ranOn.get());
    }

    @Test
    public void delayedTaskRunsAfterItsDelayUnlessRemoved() {
        int[] runs = new int[2];
        Runnable kept = () -> runs[0]++;
        Runnable removed = () -> runs[1]++;
        AppTaskExecutor.postDelayed(1000, kept);
        AppTaskExecutor.postDelayed(1000, removed);
        AppTaskExecutor.removeFromMainThread(removed);
        ShadowLooper.idleMainLooper(999, TimeUnit.MILLISECONDS);
        assertEquals(0, runs[0]);
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(1, runs[0]);
        assertEquals(0, runs[1]);
    }

    @Test
    public void appResourcesBuiltByAaptLoad() {
        assertEquals("Renlaro", RuntimeEnvironment.getApplication().getString(R.string.app_name));
        assertFalse(RuntimeEnvironment.getApplication().getPackageName().isEmpty());
    }
}
