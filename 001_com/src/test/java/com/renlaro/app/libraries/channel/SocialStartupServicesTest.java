package com.renlaro.app.libraries.channel;

import static org.junit.Assert.assertSame;

import android.app.Application;

import com.renlaro.app.libraries.voicechat.VoiceChatManager;
import com.renlaro.app.room.RoomModuleImpl;
import com.renlaro.app.socialgroup.SocialGroupManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Start-up services: what AppDelegate registers is found where the callers look for it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SocialStartupServicesTest {

    @Test
    public void registeredServicesAreReachableThroughServiceLocator() throws Exception {
        BlacklistService blacklist = new BlacklistService();
        ServiceLocator.register(blacklist);
        assertSame(blacklist, ServiceLocator.getBlacklistService());

        VoiceChatManager.instance().init(RuntimeEnvironment.getApplication());
        assertSame(VoiceChatManager.instance(), ServiceLocator.getVoiceChatService());

        // the framework AppDelegate starts first (SocialGroupManager watches its login notice)
        AppContext.getInstance().setApplication(RuntimeEnvironment.getApplication());
        AppContext.getInstance().setEnvironment(new AppEnvironment(RuntimeEnvironment.getApplication()));
        com.renlaro.app.AppInitializer.initSdks(RuntimeEnvironment.getApplication());
        RoomModuleImpl rooms = new RoomModuleImpl();
        ServiceLocator.register(rooms);
        assertSame(rooms, ServiceLocator.getRoomService());
        // the social group service is also the seek-help and the in-game media service
        ServiceLocator.register(SocialGroupManager.getInstance());
        assertSame(SocialGroupManager.getInstance(), ServiceLocator.getHelpService());
        assertSame(SocialGroupManager.getInstance(), ServiceLocator.getMediaService());
        ServiceLocator.setRoomService(null);
    }
}
