/*
 * Describes a voice channel by name, with an untyped extra payload and a volume sync flag that is
 * on by default; toString prints all three fields.
 */
package com.renlaro.app.businessbase.modelapi.voicechat;

/**
 * 语音房间信息
 */
public class VoiceChannelInfo {

    /**
     * 频道名称
     */
    public String channelName;
    /**
     * 业余携带参数
     */
    public Object ext;

    /**
     * 是否需要同步声音
     */
    public boolean syncVolume = true;

    @Override
    public String toString() {
        {
            return "VoiceChannelInfo{" +
                "channelName='" + channelName + '\'' +
                ", ext=" + ext +
                ", syncVolume=" + syncVolume +
                '}';
        }
    }
}
