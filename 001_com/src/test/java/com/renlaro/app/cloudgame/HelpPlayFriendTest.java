package com.renlaro.app.cloudgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.media.RingtoneManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.account.AccountServerRule;
import com.renlaro.app.cloudgame.helpplay.CloudGameControlManager;
import com.renlaro.app.im.ImAppRule;
import com.renlaro.app.libraries.channel.CallingDialog;
import com.renlaro.app.libraries.channel.RingNotificationWindow;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.libraries.voicechat.VoiceChatManager;
import com.renlaro.app.socialgroup.SocialGroupManager;
import com.renlaro.request.CloudGameServerStandIn;
import com.renlaro.sdk.JniBridge;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/**
 * Help-play: a player's invite reaches the friend's app as an IM command, which rings with
 * the inviter's name; rejecting answers the server, which hands the refusal on to the inviter over
 * the IM link, whose calling dialog closes with 对方已拒绝. Accepting, then taking control (the
 * friend's start on the invite's play, its engine joining that play), lends the inviter's play.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HelpPlayFriendTest {

    @Rule
    public final ImAppRule im = new ImAppRule();

    @Test
    public void anInviteRingsTheFriendAndRejectingAnswersTheInviter() throws Exception {
        // The device's default ringtone, which the ring plays.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        RingNotificationWindow ring = ringsAndIsRefused("13800000085", "13800000086");
        assertFalse(ring.isShowing());
    }

    @Test
    public void anInviteRingsOnADeviceWithoutARingtone() throws Exception {
        // No default ringtone can be loaded on this device, so the ring shows silent.
        ringsAndIsRefused("13800000097", "13800000098");
    }

    /**
     * Ann invites Bob, who is signed in: the ring shows Ann and Bob refuses it, which the server
     * keeps and which leaves Bob idle.
     */
    private RingNotificationWindow ringsAndIsRefused(String annPhone, String bobPhone) throws Exception {
        String[] ann = im.user(annPhone, "ann");
        long bob = im.loggedIn(bobPhone, "bob");
        // The app's start registers the help-play commands (AppDelegate.startModules).
        ServiceLocator.getCloudGameService().registerHelpPlayPushMessage();
        ShadowSettings.setCanDrawOverlays(true);
        JSONObject invite = new JSONObject();
        invite.put("inviteUserId", bob);
        invite.put("gameId", 123);
        invite.put("gameName", "game 123");
        String token = im.post("client/1/help.inviteHelpPlay", ann[1], invite).getString("inviteToken");

        RingNotificationWindow ring = ImAppRule.await(() -> {
            RingNotificationWindow w = ReflectionHelpers.getField(CloudGameControlManager.INSTANCE, "mRingNotificationWindow");
            return w != null && w.isShowing() ? w : null;
        });
        assertEquals("ann", ((TextView) ring.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals(CloudGameControlManager.STATUS_RINGING, CloudGameControlManager.INSTANCE.getStatus());

        ring.findViewById(R.id.btn_cancel).performClick();
        Map<String, JSONObject> invites = ReflectionHelpers.getStaticField(
                Class.forName("com.renlaro.stubserver.CloudGameApis"), "INVITES");
        ImAppRule.await(() -> "refused".equals(invites.get(token).getString("status")) ? true : null);
        assertEquals(CloudGameControlManager.STATUS_IDLE, CloudGameControlManager.INSTANCE.getStatus());
        return ring;
    }

    @Test
    public void theFriendsRefusalClosesTheInvitersCallingDialog() throws Exception {
        String[] bob = im.user("13800000088", "bob");
        im.loggedIn("13800000087", "ann");
        CloudGameServerStandIn engineServer = CloudGamePlayTest.setUpPlay();
        // The app's start registers the help-play commands (AppDelegate.startModules).
        ServiceLocator.getCloudGameService().registerHelpPlayPushMessage();
        ServiceLocator.getCloudGameService().startGame(RuntimeEnvironment.getApplication(), 123, 0L, "test", false);
        Activity play = CloudGamePlayTest.playScreen(engineServer);
        // Frames wait for the test's clock, so the invite's 15 s timeout doesn't run early.
        ShadowChoreographer.setPaused(true);
        ServiceLocator.register(SocialGroupManager.getInstance());
        ServiceLocator.getCloudGameService().inviteHelpPlay(Long.parseLong(bob[0]), null);
        Dialog calling = AccountServerRule.await(() -> ShadowDialog.getLatestDialog() instanceof CallingDialog
                && ShadowDialog.getLatestDialog().isShowing() ? ShadowDialog.getLatestDialog() : null);
        Map<String, JSONObject> invites = ReflectionHelpers.getStaticField(
                Class.forName("com.renlaro.stubserver.CloudGameApis"), "INVITES");
        JSONObject answer = new JSONObject();
        answer.put("inviteToken", invites.keySet().iterator().next());
        answer.put("agree", 0);
        answer.put("errorCode", 0);
        im.post("client/1/help.confirmHelpPlay", bob[1], answer);

        AccountServerRule.await(() -> calling.isShowing() ? null : true);
        assertEquals("对方已拒绝", ShadowToast.getTextOfLatestToast());
        CloudGamePlayTest.exit(play);
        engineServer.stop();
    }

    @Test
    public void theFriendsTakeOverLendsThePlay() throws Exception {
        String[] bob = im.user("13800000090", "bob");
        im.loggedIn("13800000089", "ann");
        CloudGameServerStandIn engineServer = CloudGamePlayTest.setUpPlay();
        ServiceLocator.getCloudGameService().registerHelpPlayPushMessage();
        ServiceLocator.getCloudGameService().startGame(RuntimeEnvironment.getApplication(), 123, 0L, "test", false);
        Activity play = CloudGamePlayTest.playScreen(engineServer);
        ShadowChoreographer.setPaused(true);
        ServiceLocator.register(SocialGroupManager.getInstance());
        ServiceLocator.getCloudGameService().inviteHelpPlay(Long.parseLong(bob[0]), null);
        Map<String, JSONObject> invites = ReflectionHelpers.getStaticField(
                Class.forName("com.renlaro.stubserver.CloudGameApis"), "INVITES");
        AccountServerRule.await(() -> CloudGameControlManager.INSTANCE.getStatus() == CloudGameControlManager.STATUS_INVITING ? true : null);
        JSONObject invite = invites.values().iterator().next();
        im.post("client/1/help.confirmHelpPlay", bob[1], new JSONObject().fluentPut("inviteToken",
                invite.getString("inviteToken")).fluentPut("agree", 1).fluentPut("errorCode", 0));
        AccountServerRule.await(() -> CloudGameControlManager.INSTANCE.getStatus() == CloudGameControlManager.STATUS_CONNECTING ? true : null);

        // Bob's app starts on the play it was lent (the invite's scId); its engine joins that play taking control.
        JSONObject lent = im.post("client/1/queue.startGame", bob[1], new JSONObject().fluentPut("gameId", 123)
                .fluentPut("scId", invite.getString("scId")).fluentPut("isTakeControl", 1));
        long friend = JniBridge.createChannelManager(0, 1, 123, lent.getString("token"), lent.getLongValue("scheduleId"), 0, 0, 0, 0, "");
        JniBridge.start(friend, "127.0.0.1", CloudGameServerStandIn.GAME_SERVER_PORT, "", 1, false, "");

        AccountServerRule.await(() -> CloudGameControlManager.INSTANCE.isPlaying() ? true : null);
        assertEquals(CloudGameControlManager.STATUS_LENDING_CONTROL, CloudGameControlManager.INSTANCE.getStatus());
        assertEquals(Long.parseLong(bob[0]), ServiceLocator.getCloudGameService().getHelpPlayUserId());
        CloudGameControlManager.INSTANCE.exitHelpPlay();
        AccountServerRule.await(() -> VoiceChatManager.instance().isInChannel() ? null : true);
        JniBridge.release(friend);
        CloudGamePlayTest.exit(play);
        engineServer.stop();
    }
}
