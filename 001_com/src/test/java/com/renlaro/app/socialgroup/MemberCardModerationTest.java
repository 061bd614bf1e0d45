package com.renlaro.app.socialgroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Parcel;

import com.alibaba.fastjson.JSON;
import com.renlaro.app.account.AccountServerRule;
import com.renlaro.app.socialgroup.model.SocialUserModerator;
import com.renlaro.app.socialgroup.model.pojo.SocialCommandDetail;
import com.renlaro.app.socialgroup.model.pojo.SocialUser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Member card, IMUserInfoDialog's actions: banning a member for a time marks them banned
 * with the time the server gives, lifting the ban clears it, a kick keeps its time, and a refused
 * ban leaves the member as they were.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MemberCardModerationTest {

    @Rule
    public final AccountServerRule server = new AccountServerRule();

    @Test
    public void banLiftAndKickFollowTheServer() throws Exception {
        long me = server.signedUp("13800000041").getLongValue("userId");
        SocialUserModerator moderator = new SocialUserModerator();
        SocialUser member = new SocialUser();
        member.userId = me + 1;

        moderator.banSpeak(5, member, 1);
        AccountServerRule.await(() -> member.isBanSpeak() ? member : null);
        assertEquals(3_600_000L, member.banLeftTime);
        assertEquals(2, member.speakStatus);

        moderator.cancelBanSpeak(5, member);
        AccountServerRule.await(() -> member.isBanSpeak() ? null : member);
        assertEquals(1, member.speakStatus);

        moderator.kickOutUser(5, member, 2);
        AccountServerRule.await(() -> member.kickoutTime > 0 ? member : null);
        assertEquals(24 * 3_600_000L, member.kickoutTime);

        SocialUser self = new SocialUser();
        self.userId = me;
        moderator.banSpeak(5, self, 1);
        String toast = AccountServerRule.await(ShadowToast::getTextOfLatestToast);
        assertTrue(toast, toast.startsWith("禁言失败"));
        assertFalse(self.isBanSpeak());
    }

    @Test
    public void aKickCommandKeepsItsGroupAndTimeThroughAParcel() {
        SocialCommandDetail kick = JSON.parseObject("{\"socialGroupInfo\":{\"socialGroupId\":5},"
                + "\"socialChannelUserInfo\":{\"userId\":7,\"kickOutLeftTime\":3600000}}", SocialCommandDetail.class);
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(kick, 0);
        parcel.setDataPosition(0);
        SocialCommandDetail restored = parcel.readParcelable(SocialCommandDetail.class.getClassLoader());
        assertEquals(5, restored.getSocialGroupId());
        assertEquals(7, restored.getUserId());
        assertEquals(3_600_000L, restored.getKickOutTime());
    }
}
