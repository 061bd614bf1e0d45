package com.renlaro.engineloader;

import android.app.Application;
import android.util.Log;

import com.renlaro.app.libraries.channel.DynamicLoader;
import com.renlaro.app.libraries.channel.VersionInfo;
import com.renlaro.app.libraries.channel.VideoPlayerFactoryLoader;
import com.renlaro.testing.ShadowJniBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowJniBridge.class, instrumentedPackages = "com.renlaro.sdk")
public class ScratchLoadTest {
    private void tryLoad(DynamicLoader.LoadParams p) throws Exception {
        CountDownLatch latch = new CountDownLatch(1);
        DynamicLoader.loadExistingVersion(RuntimeEnvironment.getApplication(), p, new DynamicLoader.LoadCallback() {
            public void onStart() {}
            public void onSuccess(VersionInfo v, Object o) { System.out.println("SCRATCHLOAD ok " + o); latch.countDown(); }
            public void onFailure(Throwable e) { StringWriter w = new StringWriter(); e.printStackTrace(new PrintWriter(w)); System.out.println("SCRATCHLOAD fail " + w.toString().replace('\n','|')); latch.countDown(); }
        });
        System.out.println("SCRATCHLOAD done " + latch.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void load() throws Exception {
        tryLoad(new EngineFactoryProxyImpl.EngineFactoryConfig());
        tryLoad(new VideoPlayerFactoryLoader(RuntimeEnvironment.getApplication()));
    }
}
