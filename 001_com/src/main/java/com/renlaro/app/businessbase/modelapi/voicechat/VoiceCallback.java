/*
 * Listener for voice channel events: join and leave results with the channel info, users joining,
 * lost or leaving, volume indications, and mic seat request and release results.
 */
package com.renlaro.app.businessbase.modelapi.voicechat;

public interface VoiceCallback {


    void onJoinChannelResult(CallbackResult.ChannelResult  channelResult, VoiceChannelInfo channelInfo);

    void onLeaveChannelResult(CallbackResult.ChannelResult  channelResult, VoiceChannelInfo channelInfo);

    void onUserJoined(String channelName, long uid);

    void onUserLost(long uid);

    void onUserLeave(long uid);

    void onAudioVolumeIndication(int []uids);

    void onRequestMicSeatResult(CallbackResult.MicSeatState micSeatState);

    void onReleaseMicSeatResult(CallbackResult.MicSeatState micSeatState);

}
