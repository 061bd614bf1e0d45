package com.renlaro.app.socialgroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.renlaro.app.libraries.channel.AppContext;
import com.renlaro.app.socialgroup.model.pojo.ExtPanel;
import com.renlaro.app.socialgroup.model.pojo.SocialChannel;
import com.renlaro.app.socialgroup.model.pojo.SocialDetail;
import com.renlaro.app.socialgroup.model.pojo.SocialMenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * Social group home: the group's menu opens the channel list only when the group has
 * channels, always the room list and details, then the server's own panels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SocialGroupMenuTest {

    @Test
    public void menuFollowsTheGroupsChannelsAndPanels() {
        AppContext.getInstance().setApplication(RuntimeEnvironment.getApplication());
        SocialDetail detail = new SocialDetail();
        detail.socialGroupInfo.socialGroupId = 77;
        ExtPanel guide = new ExtPanel();
        guide.title = "guide";
        guide.jumpUrl = "renlaro://com.renlaro.app/open?pageType=social_group_tools_dialog";
        detail.extPanelInfo.add(guide);

        List<SocialMenuItem> items = SocialMenuItem.createMenuItems(detail);
        assertEquals(3, items.size());
        assertTrue(items.get(0).jumpUrl.contains("social_group_room_list_dialog"));
        assertTrue(items.get(0).jumpUrl.contains("socialGroupId=77"));
        assertEquals("guide", items.get(2).title);

        detail.socialChannelInfo.add(new SocialChannel());
        items = SocialMenuItem.createMenuItems(detail);
        assertEquals(4, items.size());
        assertTrue(items.get(0).jumpUrl.contains("social_group_channel_list_dialog"));
    }
}
