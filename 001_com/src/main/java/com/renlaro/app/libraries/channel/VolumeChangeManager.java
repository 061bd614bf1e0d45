/*
 * Central volume controller for the microphone and the peer stream. Slider events arrive through
 * IVolumeChangeListener: onVolumeChanging applies the value to voice chat live, onVolumeChanged
 * saves it to VolumeStorage, and both forward to registered listeners. It also keeps the stored
 * and applied mic volume in line with the mic state. The volume is zeroed when the mic is closed
 * at dialog open or the user is banned from speaking, and raised to 100 when the mic becomes
 * enabled while at 0.
 */
package com.renlaro.app.libraries.channel;

import android.content.Context;

import cn.belrador.genericframework.basic.FrameworkNotification;
import cn.belrador.genericframework.basic.NotificationObserver;
import com.renlaro.app.businessbase.gundamadapter.EventRegistry;
import com.renlaro.app.businessbase.modelapi.room.SpeakStaus;
import com.renlaro.app.businessbase.modelapi.volume.IVolumeChangeListener;
import com.renlaro.app.businessbase.modelapi.volume.VolumeCallback;
import com.renlaro.app.businessbase.modelapi.volume.VolumeController;
import com.renlaro.app.businessbase.modelapi.volume.VolumeSituation;
import com.renlaro.app.libraries.voicechat.IMicEnableChangedListener;
import com.renlaro.app.libraries.voicechat.VoiceChatManager;

import java.util.HashSet;
import java.util.Set;

public class VolumeChangeManager implements NotificationObserver, IVolumeChangeListener, VolumeController, IMicEnableChangedListener {

    /**
     * 其他监听者
     */
    private final Set<IVolumeChangeListener> listeners = new HashSet<>();

    /**
     * 数据存取器
     */
    private final VolumeStorage volumeStore = new VolumeStorage();

    /**
     * Applies the stored volumes at construction so voice chat starts at the last saved levels.
     */
    public VolumeChangeManager() {
        // 设置语聊音量
        int mic = volumeStore.getVolume(Stream.MIC);
        int friend = volumeStore.getVolume(Stream.FRIEND);
        VoiceChatManager.instance().setMicIndication(mic);
        VoiceChatManager.instance().setFriendIndication(friend);
        VoiceChatManager.instance().setMicEnabledChangeListener(this);

        EventRegistry.getInstance().registerForKey("room_user_mac_ban_status_change", this);
    }

    @Override
    public void onVolumeChanged(Stream stream, int oldValue, int newValue) {
        LogFacade.infoObject("音量change ：%s,  %d, %d", stream.name(), oldValue, newValue);

        // 首先是要保存
        volumeStore.setVolume(stream, newValue);

        // 告诉实现方
        for (IVolumeChangeListener listener : listeners) {
            listener.onVolumeChanged(stream, oldValue, newValue);
        }
    }

    @Override
    public void onVolumeChanging(Stream stream, int value) {
        // 这里实现一下语聊音量调整
        applyIndication(stream, value);

        // 告诉实现方
        for (IVolumeChangeListener listener : listeners) {
            listener.onVolumeChanging(stream, value);
        }
    }

    private void applyIndication(Stream stream, int value) {
        if (stream == Stream.MIC) {
            // Streams other than MIC and FRIEND are ignored.
            VoiceChatManager.instance().setMicIndication(value);
        } else if (stream == Stream.FRIEND) {
            VoiceChatManager.instance().setFriendIndication(value);
        }
    }

    @Override
    public void addListener(IVolumeChangeListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(IVolumeChangeListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    @Override
    public int getVolume(Stream stream) {
        return volumeStore.getVolume(stream);
    }

    /**
     * 显示音量调整
     *
     * @param context   上下文
     * @param situation 游戏场景
     * @param callback  是否展示帮助给回调
     */
    @Override
    public void showVolumeDialog(Context context, VolumeSituation situation, VolumeCallback callback) {
        // The method reference makes the dialog read the room speak status fresh on each call.
        VolumeView volumeView = new VolumeDialog(context, this, situation, ServiceLocator.getRoomService()::getSpeakStatus);

        // Runs before updateVolumes so the dialog opens with the corrected mic value.
        resetMicIfClosed();

        // 设置音量
        volumeView.updateVolumes(volumeStore.getVolumes());
        // 添加帮助回调
        volumeView.setVolumeCallback(callback);

        volumeView.show();
    }

    private void resetMicIfClosed() {
        // 麦没开，音量不为0，重置为0
        boolean micOpened = VoiceChatManager.instance().isMicOpened();
        // E.g. mic closed with a stored volume of 70: voice chat and storage both become 0; with
        // the mic open, 70 is kept.
        if (!micOpened && volumeStore.getVolume(Stream.MIC) > 0) {
            applyIndication(Stream.MIC, 0);
            volumeStore.setVolume(Stream.MIC, 0);
        }
    }

    @Override
    public void onMicEnableChanged(boolean oldState, boolean newState) {
        // 原来是禁麦，现在不禁麦，音量为0，那么重新设置音量为100
        if (!oldState && newState) {
            int micVolume = volumeStore.getVolume(Stream.MIC);
            // E.g. re-enabled with a stored volume of 0 gives 100; a stored 40 stays 40.
            if (micVolume == 0) {
                applyIndication(Stream.MIC, 100);
                volumeStore.setVolume(Stream.MIC, 100);
            }

            // 听筒不用操作
        }
    }

    @Override
    public void onNotify(FrameworkNotification notification) {
        // 被禁麦 - 静音
        if (!"room_user_mac_ban_status_change".equals(notification.name)) {
            return;
        }

        // Only a FORBID status zeroes the mic; other statuses keep the stored value.
        if (SpeakStaus.FORBID == ServiceLocator.getRoomService().getSpeakStatus()) {
            applyIndication(Stream.MIC, 0);
            volumeStore.setVolume(Stream.MIC, 0);
        }
    }
}
