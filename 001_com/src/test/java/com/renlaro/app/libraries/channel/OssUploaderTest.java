package com.renlaro.app.libraries.channel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.gardero.netadapter.host.NGEnv;

import com.renlaro.stubserver.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Upload, as avatars and release logs use it: OssUploader asks the token server that the
 * media cloud setting names for a token, stores the file where the token says and returns the url
 * it is served at.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OssUploaderTest {

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void fileIsStoredAndServedAtTheReturnedUrl() throws Exception {
        ChannelHost.MEDIA_CLOUD.setHost(NGEnv.ONLINE, "http://127.0.0.1:" + StubServer.start(0));
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "voice.amr");
        Files.write(file.toPath(), "amr-bytes".getBytes("UTF-8"));

        UploadResult result = new OssUploader(RuntimeEnvironment.getApplication()).uploadFile(file);
        assertTrue(result.getMessage(), result.isSuccess());
        try (InputStream in = new URL(result.getMessage()).openStream()) {
            byte[] served = new byte[64];
            assertArrayEquals("amr-bytes".getBytes("UTF-8"), Arrays.copyOf(served, in.read(served)));
        }
    }

    @Test
    public void customDirsSetAgainReplaceTheFirstOnes() {
        UploadConfig config = new UploadConfig();
        config.setDirType(UploadConfig.DIR_TYPE_CUSTOM, Arrays.asList("im/", "log/"));
        config.setDirType(UploadConfig.DIR_TYPE_CUSTOM, Arrays.asList("avatar/"));
        assertEquals(Arrays.asList("avatar/"), config.getCustomDirs());
    }
}
