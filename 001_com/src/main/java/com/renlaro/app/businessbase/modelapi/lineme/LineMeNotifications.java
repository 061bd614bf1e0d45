package com.renlaro.app.businessbase.modelapi.lineme;

/**
 * 连麦通知
 */
public interface LineMeNotifications {
    /**
     * 连麦结束
     */
    String EXITED_ACTION = "notification_lineme_exited";
    /**
     * 连麦开始通话
     */
    String ESTABLISHED_ACTION = "notification_lineme_established";
}
