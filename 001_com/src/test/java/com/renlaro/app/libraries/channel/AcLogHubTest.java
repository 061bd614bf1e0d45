package com.renlaro.app.libraries.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Biz log: committed events are batched, stored in the AcLog database and handed to the
 * uploader; they are deleted only once the upload succeeded. (The stored payload is sealed with
 * the DAO's key, which is not in this build, so only the records are checked.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AcLogHubTest {

    private boolean uploadFails;
    private final List<String> uploaded = new ArrayList<>();

    private final AcLogLoader uploader = new AcLogLoader() {
        @Override
        public void load(String params, LoadCallback handler) {
            load(java.util.Collections.singletonList(params), handler);
        }

        @Override
        public void load(Collection<String> params, LoadCallback handler) {
            if (uploadFails) {
                handler.onFailure(new java.io.IOException("offline"));
            } else {
                uploaded.addAll(params);
                handler.onSuccess();
            }
        }
    };

    @Test
    public void eventsAreStoredAndDeletedOnlyAfterUpload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AcLogSqliteDao dao = new AcLogSqliteDao(app);
        AcLogHub hub = new AcLogHub(new AcLogBatcher(dao), dao, uploader, null);

        AcLogItem event = hub.createRecord("room").put("action", "enter_room");
        uploadFails = true;
        event.commitImmediately();
        assertEquals(1, dao.count());
        assertTrue(uploaded.isEmpty());

        uploadFails = false;
        // an upload takes the events stored before its time, so it comes a moment after the commit
        Thread.sleep(2);
        hub.triggerUpload(event.getPriority());
        assertEquals(1, uploaded.size());
        assertEquals(0, dao.count());
    }
}
