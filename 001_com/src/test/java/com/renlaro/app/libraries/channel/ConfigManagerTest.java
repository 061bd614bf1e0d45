package com.renlaro.app.libraries.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

/**
 * The config a fetch stored is cached encrypted by ConfigRepository and loaded for the
 * ConfigManager readers; without a cache the readers get the defaults.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigManagerTest {

    @Test
    public void cachedConfigIsReadAndDefaultsStandInWithoutIt() {
        SdkContext sdk = new SdkContext();
        sdk.setContext(RuntimeEnvironment.getApplication());
        Map<String, String> fetched = new HashMap<>();
        fetched.put("im_heartbeat", "30");
        new ConfigRepository().saveCache(sdk, fetched);
        Map<String, String> defaults = new HashMap<>();
        defaults.put("im_heartbeat", "60");

        ConfigManager config = new ConfigManager(sdk);
        config.load(defaults);
        assertEquals("30", config.getString("im_heartbeat", null));
        assertEquals(30, config.getInt("im_heartbeat", 0));
        assertNotEquals("30", sdk.getPrefs("config").getString("im_heartbeat", null));

        config.reset();
        new ConfigManager(sdk).load(defaults);
        assertEquals("60", config.getString("im_heartbeat", null));
    }
}
