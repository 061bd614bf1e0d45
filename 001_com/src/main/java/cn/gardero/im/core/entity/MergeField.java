package cn.gardero.im.core.entity;

/**
 * 消息属性, MessageInfo各个字段的状态标识
 * {@link MessageInfo#merge(MessageInfo, int)}
 */
@Deprecated
public @interface MergeField {
    int NONE = 0;
    int ONE = 1;
    int TWO = 2;
    int FOUR = 4;
    /**
     * Matches the 0x10000 bit that merge uses to copy the message id.
     */
    int MESSAGE_ID = 0x00010000;
}
