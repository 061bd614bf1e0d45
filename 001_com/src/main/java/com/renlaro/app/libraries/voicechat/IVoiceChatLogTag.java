/*
 * Supplies a shared log tag constant to the voice chat classes.
 */
package com.renlaro.app.libraries.voicechat;

public interface IVoiceChatLogTag {
    String TAG = "VoiceChat-%s";
}
