/*
 * Declares what a LineMe state machine exposes. That covers view registration, reset, peer user
 * ids, placing a call through startCall, and handling incoming ring and confirm commands.
 * BaseLineMeState implements this interface as an abstract class.
 */
package com.renlaro.app.module.lineme.statemachine;

import android.support.annotation.NonNull;

import com.renlaro.app.businessbase.modelapi.lineme.ErrorInfoCallback;
import com.renlaro.app.businessbase.modelapi.lineme.ILineMeView;
import com.renlaro.app.businessbase.modelapi.lineme.RingInfo;
import com.renlaro.app.module.lineme.pojo.ConfirmInfo;

/**
 * 状态处理器接口
 */
public interface LineMeStateHandler {

    /**
     * As an interface constant this value is implicitly static and final, so it is fixed at
     * compile time for every implementer.
     */
    boolean DEBUG_MODE = false;

    /**
     * 获取状态
     */
    ILineMeView.LineState getLineState();

    /**
     * 注册 view
     */
    void attachView(ILineMeView view);

    /**
     * 反注册 view
     */
    void detachView(ILineMeView view);

    /**
     * 重置状态机
     */
    void reset();

    long getChattingPeerUserId();

    long getPeerUserId();

    // API

    /**
     * 发起呼叫
     */
    void startCall(long userId, @NonNull ErrorInfoCallback callback);

    // Command

    /**
     * 处理接收到呼叫指令
     */
    void onRing(RingInfo info);


    /**
     * 处理接收到呼叫确认指令
     */
    void onConfirm(ConfirmInfo info);

}
