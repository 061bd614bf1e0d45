package com.renlaro.app.libraries.channel;

/**
 * 接口键名
 */
public class StatParamKeys {

    /** 设备唯一标识 */
    public static final String GUID = "guid";

    /** 唯一流水 */
    public static final String TRACE_ID = "trace_id";
    /** 序列号 */
    public static final String SEQ_NO = "seq_no";

    /** 分类 */
    public static final String TYPE = "type";
    /** 耗时 */
    public static final String COST_TIME = "cost_time";

    /** 建链的接入点分配的唯一流水 */
    public static final String CHAIN_ID = "chain_id";
    /** 建链的终端生成的唯一流水 */
    public static final String SESSION_ID = "session_id";

    /** 错误编码 */
    public static final String CODE = "code";
    /** 错误消息 */
    public static final String MESSAGE = "message";
    /** 地址 */
    public static final String ADDRESS = "address";
    /** 数量 */
    public static final String COUNT = "count";

    /** 参数1 */
    public static final String KEY_1 = "k1";
    /** 参数2 */
    public static final String KEY_2 = "k2";
    /** 参数3 */
    public static final String KEY_3 = "k3";
    /** 参数4 */
    public static final String KEY_4 = "k4";
}
