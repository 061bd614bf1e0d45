package com.renlaro.app.module.lineme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import com.renlaro.app.businessbase.modelapi.lineme.ErrorInfo;
import com.renlaro.app.businessbase.modelapi.lineme.ILineMeView;
import com.renlaro.app.businessbase.modelapi.lineme.LineMeController;
import com.renlaro.app.businessbase.modelapi.lineme.RingInfo;
import com.renlaro.app.business.lineme.R;
import com.renlaro.app.im.ImAppRule;
import com.renlaro.app.im.message.ChatScreensTest;
import com.renlaro.app.libraries.channel.AppContext;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.channel.ChatBallController;
import com.renlaro.app.libraries.channel.PageType;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.libraries.voicechat.VoiceChatManager;
import com.renlaro.app.module.lineme.pojo.CancelRingInfo;
import com.renlaro.app.module.lineme.statemachine.LineMeStateMachine;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

/**
 * Line-mic calls: an invite rings and the caller's cancel
 * (with the invite's token only) ends the ringing; a call the app makes is rung at the other
 * user's, confirmed and closed there through the replacement server, each step reaching the app
 * as its IM command; the caller's own hang-up on her call panel ends it at the server, which tells him.
 * A leave the voice service never reports ends at the exit timeout.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h720dp")
public class LineMeStateMachineTest {

    @Rule
    public final ImAppRule im = new ImAppRule();

    private LineMeController line;

    @After
    public void closePages() {
        ChatScreensTest.closePages();
    }

    @Test
    public void ringThenCancelByTheCaller() {
        AppContext.getInstance().setApplication(RuntimeEnvironment.getApplication());
        LineMeStateMachine machine = new LineMeStateMachine();

        RingInfo ring = new RingInfo();
        ring.setUserId(1001);
        ring.setNickname("caller");
        ring.setChannelName("lineme_1001");
        ring.setInviteToken("invite-1");
        machine.onRing(ring);
        ShadowLooper.idleMainLooper();
        assertEquals(ILineMeView.LineState.HOLD, machine.getLineState());

        CancelRingInfo otherInvite = new CancelRingInfo();
        otherInvite.inviteToken = "invite-2";
        machine.onCancelRing(otherInvite);
        ShadowLooper.idleMainLooper();
        assertEquals(ILineMeView.LineState.HOLD, machine.getLineState());

        CancelRingInfo cancel = new CancelRingInfo();
        cancel.inviteToken = "invite-1";
        machine.onCancelRing(cancel);
        ShadowLooper.idleMainLooper();
        assertEquals(ILineMeView.LineState.IDLE, machine.getLineState());
    }

    @Test
    public void aCallIsInvitedRungConfirmedAndClosed() throws Exception {
        String[] bob = im.user("13800000188", "Bob");
        JSONObject answer = callAndConfirm(bob);

        // He hangs up: Ann's app leaves the channel.
        im.post("client/1/help.closeLineMic", bob[1], answer);
        ImAppRule.await(() -> line.getLineState() == ILineMeView.LineState.IDLE ? true : null);
        ImAppRule.await(() -> VoiceChatManager.instance().isInChannel() ? null : true);
    }

    @Test
    public void theCallerHangsUpOnHerCallPanel() throws Exception {
        String[] bob = im.user("13800000188", "Bob");
        JSONObject answer = callAndConfirm(bob);

        // Ann taps her call ball, then 挂断 on the panel it opens: the server ends the call and tells Bob.
        ((ChatBallController.ChatBallListener) line).onBallClicked();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_disconnect).performClick();
        JSONObject closed = ImAppRule.await(() -> command(bob));
        assertEquals("cmd_custom_cancel_invite", closed.getString("dataType"));
        assertEquals(answer.getString("inviteToken"), JSONObject.parseObject(closed.getString("data")).getString("inviteToken"));
        ImAppRule.await(() -> line.getLineState() == ILineMeView.LineState.IDLE ? true : null);
        ImAppRule.await(() -> VoiceChatManager.instance().isInChannel() ? null : true);
    }

    @Test
    public void aLeaveNeverReportedEndsAtTheExitTimeout() throws Exception {
        String[] bob = im.user("13800000188", "Bob");
        JSONObject answer = callAndConfirm(bob);
        // From here Ann's voice service reports no leave to her line.
        VoiceChatManager.instance().removeCallback(ReflectionHelpers.getField(line, "stateMachine"));

        im.post("client/1/help.closeLineMic", bob[1], answer);
        ImAppRule.await(() -> line.getLineState() == ILineMeView.LineState.HOLD ? true : null);
        ImAppRule.await(() -> VoiceChatManager.instance().isInChannel() ? null : true);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(ILineMeView.LineState.IDLE, line.getLineState());
    }

    /** Bob's next command, read from the server as his app would; null while there is none. */
    private JSONObject command(String[] bob) throws Exception {
        JSONArray commands = im.post("cs/app/imMsg.listOfflineCmd", bob[1], new JSONObject()).getJSONArray("list");
        return commands == null || commands.isEmpty() ? null : commands.getJSONObject(0);
    }

    /** Ann calls Bob from her chat with him, as its send bar does; he answers and agrees. His answer. */
    private JSONObject callAndConfirm(String[] bob) throws Exception {
        long ann = im.loggedIn("13800000187", "Ann");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        VoiceChatManager.instance().init(app);
        ChatScreensTest.open(PageType.imMessageListPage.targetClassName,
                new BundleBuilder().putString("targetId", bob[0]).getBundle());
        line = ServiceLocator.getLinemeService();
        ErrorInfo[] result = new ErrorInfo[1];
        line.dialUser(Long.parseLong(bob[0]), info -> result[0] = info);

        // Bob's app is rung (the command it reads from the server), with Ann's call.
        JSONObject ring = ImAppRule.await(() -> command(bob));
        assertEquals("cmd_custom_invite_line_mic", ring.getString("dataType"));
        JSONObject call = JSONObject.parseObject(ring.getString("data"));
        assertEquals(ann, call.getLongValue("userId"));
        assertEquals(ILineMeView.LineState.HOLD, line.getLineState());

        // He takes his voice token and agrees: Ann's app joins the call's channel.
        JSONObject answer = new JSONObject();
        answer.put("inviteToken", call.getString("inviteToken"));
        assertNotNull(im.post("client/1/help.getChatToken", bob[1], answer).getString("chatToken"));
        answer.put("agree", 1);
        answer.put("errorCode", 0);
        im.post("client/1/help.confirmLineMic", bob[1], answer);
        ImAppRule.await(() -> line.getLineState() == ILineMeView.LineState.CHATTING ? true : null);
        assertEquals(ErrorInfo.SUCCESS, result[0]);
        // (the voice stats follow the channel on their own thread)
        ImAppRule.await(() -> VoiceChatManager.instance().isInChannel() ? true : null);
        return answer;
    }
}
