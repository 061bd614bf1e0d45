package com.renlaro.app.libraries.voicechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.renlaro.app.businessbase.modelapi.voicechat.CallbackResult;
import com.renlaro.app.businessbase.modelapi.voicechat.VoiceCallback;
import com.renlaro.app.businessbase.modelapi.voicechat.VoiceChannelInfo;
import com.renlaro.app.im.ImAppRule;
import com.renlaro.app.libraries.channel.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Voice: joins and leaves a channel through the Agora stand-in, sets the role, toggles the
 * mic and clamps the volumes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VoiceChatManagerTest {

    private final List<String> events = new ArrayList<>();

    @Test
    public void joinsTogglesMicAndLeavesTheChannel() throws Exception {
        VoiceChatManager voice = VoiceChatManager.instance();
        // the app's context, as the app sets it: the voice stats log with it (without, their thread dies on the join)
        AppContext.getInstance().setApplication(RuntimeEnvironment.getApplication());
        voice.init(RuntimeEnvironment.getApplication());
        voice.addCallback(new Recorder());

        voice.joinChannel("room_42", 7, "token");
        ShadowLooper.idleMainLooper();
        assertEquals("join SUCCESS room_42", events.get(0));
        ImAppRule.await(() -> voice.isInChannel() ? true : null);
        assertEquals(1, voice.getClientRole());
        // joining a channel starts with the mic closed
        assertFalse(voice.isMicOpened());

        voice.setMicrophoneEnable(true);
        assertTrue(voice.isMicOpened());
        voice.setMicIndication(150);
        assertEquals(100, voice.getMicVolume());
        voice.setFriendIndication(-5);
        assertEquals(0, voice.getFriendVolume());

        voice.leaveChannel();
        ShadowLooper.idleMainLooper();
        assertEquals("leave SUCCESS", events.get(1));
        assertFalse(voice.isMicOpened());
        // The voice stats (isInChannel, awaited after the join as well) follow on their own thread. Robolectric
        // empties every looper's queue after a test, so a leave still queued there is lost and the process's voice
        // stays "in a channel" for the tests after (a line-mic call then leaves a room's channel first, whose answer
        // never comes).
        ImAppRule.await(() -> voice.isInChannel() ? null : true);
    }

    /** A callback that removes itself on the leave, with another one listening: both hear it. */
    @Test
    public void aCallbackRemovedOnTheLeaveLetsTheOthersHearIt() throws Exception {
        VoiceChatManager voice = VoiceChatManager.instance();
        AppContext.getInstance().setApplication(RuntimeEnvironment.getApplication());
        voice.init(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 2; i++) {
            voice.addCallback(new Recorder() {
                @Override
                public void onLeaveChannelResult(CallbackResult.ChannelResult result, VoiceChannelInfo info) {
                    super.onLeaveChannelResult(result, info);
                    voice.removeCallback(this);
                }
            });
        }

        voice.joinChannel("room_43", 7, "token");
        ShadowLooper.idleMainLooper();
        ImAppRule.await(() -> voice.isInChannel() ? true : null);
        voice.leaveChannel();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("join SUCCESS room_43", "join SUCCESS room_43", "leave SUCCESS", "leave SUCCESS"), events);
        ImAppRule.await(() -> voice.isInChannel() ? null : true);
    }

    private class Recorder implements VoiceCallback {
        @Override
        public void onJoinChannelResult(CallbackResult.ChannelResult result, VoiceChannelInfo info) {
            events.add("join " + result.name().replace("JOIN_CHANNEL_", "") + " " + info.channelName);
        }

        @Override
        public void onLeaveChannelResult(CallbackResult.ChannelResult result, VoiceChannelInfo info) {
            events.add("leave " + result.name().replace("LEVAE_CHANNEL_", ""));
        }

        @Override
        public void onUserJoined(String channelName, long uid) {
        }

        @Override
        public void onUserLost(long uid) {
        }

        @Override
        public void onUserLeave(long uid) {
        }

        @Override
        public void onAudioVolumeIndication(int[] uids) {
        }

        @Override
        public void onRequestMicSeatResult(CallbackResult.MicSeatState state) {
        }

        @Override
        public void onReleaseMicSeatResult(CallbackResult.MicSeatState state) {
        }
    }
}
