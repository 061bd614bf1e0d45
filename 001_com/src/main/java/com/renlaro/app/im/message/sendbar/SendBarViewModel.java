/*
 * Keeps the send bar's UI state as LiveData: the draft text, the mute flag, keyboard visibility,
 * and whether text, voice and emoji input are allowed. Setters write through setValue, so they
 * must run on the main thread. Getters expose the same objects as read-only LiveData for
 * observers. updateMuteHint reuses the draft text to show a mute notice.
 */
package com.renlaro.app.im.message.sendbar;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.renlaro.app.businessbase.basemvvm.BaseViewModel;
import com.renlaro.app.libraries.channel.TimeUtils;

import java.text.MessageFormat;

public class SendBarViewModel extends BaseViewModel {

    private MutableLiveData<String> draftText;

    private MutableLiveData<Boolean> muted;

    private MutableLiveData<Boolean> keyboardVisible;

    // 禁止文字输入
    private MutableLiveData<Boolean> inputEnabled = new MutableLiveData<Boolean>() {{
        // Starts as true, so text input is allowed before any setter runs; the other LiveData
        // fields hold null until they are set.
        setValue(true);
    }};

    // 禁止语音
    private MutableLiveData<Boolean> voiceEnabled;

    // 禁止表情
    private MutableLiveData<Boolean> emojiEnabled;

    public SendBarViewModel() {
        this.draftText = new MutableLiveData<>();
        this.muted = new MutableLiveData<>();
        this.keyboardVisible = new MutableLiveData<>();
        this.voiceEnabled = new MutableLiveData<>();
        this.emojiEnabled = new MutableLiveData<>();
    }

    public void setInputEnabled(boolean enabled) {
        this.inputEnabled.setValue(enabled);
    }

    public void setEmojiEnabled(boolean enabled) {
        this.emojiEnabled.setValue(enabled);
    }

    public void setVoiceEnabled(boolean enabled) {
        this.voiceEnabled.setValue(enabled);
    }

    public LiveData<Boolean> getInputEnabled() {
        return this.inputEnabled;
    }

    public LiveData<Boolean> getVoiceEnabled() {
        return this.voiceEnabled;
    }

    public LiveData<Boolean> getEmojiEnabled() {
        return this.emojiEnabled;
    }

    public LiveData<String> getDraftText() {
        return this.draftText;
    }

    public void setDraftText(String draftText) {
        this.draftText.setValue(draftText);
    }

    public LiveData<Boolean> getMuted() { return this.muted; }

    public LiveData<Boolean> getKeyboardVisible() { return this.keyboardVisible; }

    public void setMuted(boolean muted) {
        this.muted.setValue(muted);
    }

    public void setKeyboardVisible(boolean visible) {
        this.keyboardVisible.setValue(visible);
    }

    public void updateMuteHint(int muteStatus, long remainMills) {

        // Only status 2 writes a notice containing the remaining mute time, formatted by
        // TimeUtils.formatDurationCompact; every other status clears the draft to an empty string.
        if (muteStatus == 2) {
            setDraftText(MessageFormat.format("你已被禁言，剩余 {0}", TimeUtils.formatDurationCompact(remainMills)));
        } else {
            setDraftText("");
        }

    }
}
