package com.renlaro.app.module.lineme;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.renlaro.app.businessbase.modelapi.lineme.ILineMeView;
import com.renlaro.app.businessbase.modelapi.lineme.RingInfo;
import com.renlaro.app.libraries.channel.AppContext;
import com.renlaro.app.module.lineme.pojo.CancelRingInfo;
import com.renlaro.app.module.lineme.statemachine.LineMeStateMachine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Job 9 (line-mic calls): an invite rings and the caller's cancel
 * (with the invite's token only) ends the ringing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LineMeStateMachineTest {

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
}
