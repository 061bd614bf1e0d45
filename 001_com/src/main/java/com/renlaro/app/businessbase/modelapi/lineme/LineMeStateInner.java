package com.renlaro.app.businessbase.modelapi.lineme;

// 状态机
public enum LineMeStateInner {
    /**
     * Inner states in call order. The caller moves DIAL, then LINE_ENTERING_A; the callee moves
     * RING, then LINE_ENTERING_B, then LINE_WAIT_A. Both end in CHATTING, then EXITING.
     */
    IDLE,                   // 空闲中
    DIAL,                   // 拨号，即呼叫过程
    HOLD,                   // 挂断
    LINE_ENTERING_A,           // 主A, 即发起呼叫方，进入声网中
    RING,                   // 响铃（呼叫过程）
    LINE_ENTERING_B,            // 配B，即接听方，进入声网中
    LINE_WAIT_A,            // 配B进入频道后等待主A进入
    CHATTING,               // 连麦中
    EXITING //离开中
}
