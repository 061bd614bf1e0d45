package com.renlaro.app.businessbase.modelapi.room;

/**
 * 发言状态
 */
public enum SpeakStaus {
    // 不在房间内
    NOT_IN_ROOM,

    // 正常
    NORMAL,

    // 自己被禁言
    FORBID,

    // 没有发言权限
    NO_PERMISSION,
}
