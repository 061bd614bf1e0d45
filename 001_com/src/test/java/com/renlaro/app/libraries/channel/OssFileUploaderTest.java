package com.renlaro.app.libraries.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.gardero.netadapter.host.NGEnv;

import com.renlaro.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Upload as the IM chat module uses it: OssFileUploader uploads a batch one file after the
 * other and reports every URL once on success; a file that can't be uploaded reports an error.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OssFileUploaderTest {

    @Test
    public void batchReportsAllUrlsOnSuccessAndAMissingFileReportsAnError() throws Exception {
        ChannelHost.MEDIA_CLOUD.setHost(NGEnv.ONLINE, "http://127.0.0.1:" + StubServer.start(0));
        try {
            SdkContext sdkContext = new SdkContext();
            sdkContext.setContext(RuntimeEnvironment.getApplication());
            sdkContext.setUserId("u1");
            OssFileUploader uploader = new OssFileUploader(sdkContext);
            File dir = RuntimeEnvironment.getApplication().getCacheDir();
            File first = new File(dir, "a.jpg");
            File second = new File(dir, "b.jpg");
            Files.write(first.toPath(), "first".getBytes("UTF-8"));
            Files.write(second.toPath(), "second".getBytes("UTF-8"));

            Recorder batch = new Recorder();
            uploader.uploadFiles(Arrays.asList(first, second), batch);
            assertTrue(batch.done.await(10, TimeUnit.SECONDS));
            assertNull(batch.error.get());
            Map<File, String> urls = batch.urls.get();
            assertEquals(2, urls.size());
            assertNotNull(urls.get(first));
            assertNotNull(urls.get(second));

            Recorder missing = new Recorder();
            uploader.uploadFile(new File(dir, "missing.jpg"), missing);
            assertTrue(missing.done.await(10, TimeUnit.SECONDS));
            assertNull(missing.urls.get());
            assertNotNull(missing.error.get());
        } finally {
            StubServer.stop();
        }
    }

    @Test
    public void aBatchNamingTheSameFileTwiceEnds() throws Exception {
        ChannelHost.MEDIA_CLOUD.setHost(NGEnv.ONLINE, "http://127.0.0.1:" + StubServer.start(0));
        try {
            SdkContext sdkContext = new SdkContext();
            sdkContext.setContext(RuntimeEnvironment.getApplication());
            sdkContext.setUserId("u1");
            OssFileUploader uploader = new OssFileUploader(sdkContext);
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.jpg");
            Files.write(file.toPath(), "first".getBytes("UTF-8"));

            Recorder batch = new Recorder();
            uploader.uploadFiles(Arrays.asList(file, file), batch);
            assertTrue(batch.done.await(10, TimeUnit.SECONDS));
            assertNull(batch.error.get());
            assertNotNull(batch.urls.get().get(file));
        } finally {
            StubServer.stop();
        }
    }

    private static class Recorder implements FileTransferListener {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<Map<File, String>> urls = new AtomicReference<>();
        final AtomicReference<String> error = new AtomicReference<>();

        @Override
        public void onUploadProgress(File file, String packageId, long uploaded, long total) {
        }

        @Override
        public void onUploadSuccess(File file, String packageId, Map<File, String> map) {
            urls.set(map);
            done.countDown();
        }

        @Override
        public void onUploadError(File file, String packageId, String errorCode, String errorMessage) {
            error.set(errorMessage);
            done.countDown();
        }
    }
}
