package com.renlaro.app.businesscommon.releaseinfocollection;

import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.AppTestHost;
import com.renlaro.app.im.ImAppRule;
import com.renlaro.stubserver.StartApis;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

/**
 * With the collection rule that the start's dynamic config gives (runtime_info_config), the
 * operator's cmd_collect_user_release_log_info push makes the app upload its logs and report the
 * file's URL as feedback.
 */
@RunWith(RobolectricTestRunner.class)
public class ReleaseLogPushTest {

    @Rule
    public final ImAppRule im = new ImAppRule();

    @Test
    public void thePushUploadsTheLogs() throws Exception {
        AppTestHost.agree();
        long uid = im.loggedIn("13800000071", "ann");
        StartApis.push(uid, "cmd_collect_user_release_log_info", new JSONObject());

        List<JSONObject> feedback = ReflectionHelpers.getStaticField(
                Class.forName("com.renlaro.stubserver.CloudGameApis"), "FEEDBACK");
        String url = ImAppRule.await(() -> feedback.isEmpty() ? null : feedback.get(0).getString("description"));
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").hasNext());
        }
    }
}
