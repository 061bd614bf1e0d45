package com.renlaro.app.businessbase.modelapi.lineme;

import android.databinding.ObservableBoolean;
import android.support.annotation.NonNull;

/**
 * The views attached here receive ILineMeView callbacks; detach each one that was attached so it
 * is not held after it is gone.
 */
public interface LineMeController {
    ObservableBoolean observeMicEnabled();

    ObservableBoolean observeFriendSoundEnabled();

    void attachView(ILineMeView view);

    void detachView(ILineMeView view);

    /**
     * 拨号
     *
     * @param toUserId 拨号对象id
     */
    void dialUser(long toUserId, @NonNull ErrorInfoCallback callback);

    /**
     * 挂断
     */
    void hangUp();

    /**
     * 响铃接听
     *
     * @param ringInfo 响铃信息
     */
    void answerRing(RingInfo ringInfo, ErrorInfoCallback callback);

    /**
     * 确认加入连麦状态
     */
    void confirmHelp(HelpConfirmInfo helpInfo, ErrorInfoCallback callback);

    /**
     * 是否在连麦通话中
     *
     * @return bool
     */
    boolean isChatting();

    /**
     * 在连麦通话中时显示悬浮窗
     *
     * @return 是否在连麦通话中
     */
    boolean showFloatWindowIfChatting();

    /**
     * 获取连麦对方的用户id，不限于通话中
     *
     * @return 对方用户id
     */
    long getPeerUserId();

    /**
     * 获取连麦通话时长
     *
     * @return 通话时长（毫秒），不在通话中时为 -1
     */
    long getChattingDuration();

    /**
     * 获取连麦通话中对方的用户id
     *
     * @return 对方用户id，不在通话中时为 0
     */
    long getChattingPeerUserId();

    /**
     * 获取连麦状态
     *
     * @return @see ILineMeView.LineState
     */
    ILineMeView.LineState getLineState();
}
