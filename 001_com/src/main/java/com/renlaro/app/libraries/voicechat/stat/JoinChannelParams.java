package com.renlaro.app.libraries.voicechat.stat;

/**
 * What a successful channel join reported, carried to the usage state machine.
 */
class JoinChannelParams {

    final String channel;

    final int uid;

    final int elapsed;

    JoinChannelParams(String channel, int uid, int elapsed) {
        this.channel = channel;
        this.uid = uid;
        this.elapsed = elapsed;
    }
}
