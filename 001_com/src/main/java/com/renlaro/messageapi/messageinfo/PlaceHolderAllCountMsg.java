/*
 * Placeholder chat message with a fixed data type that carries a total unread count.
 */
package com.renlaro.messageapi.messageinfo;

import cn.gardero.im.core.entity.MessageInfo;

/**
 * Chat类消息, 占位所有未读消息
 *
 */

public class PlaceHolderAllCountMsg extends MessageInfo {

    /**
     * The count starts at 0 until setMsgCount is called.
     */
    private int mMsgCount = 0;

    public PlaceHolderAllCountMsg() {
        setDataType("place_holder_all_msg_count");
    }

    public int getMsgCount() {
        return mMsgCount;
    }

    public void setMsgCount(int mMsgCount) {
        this.mMsgCount = mMsgCount;
    }
}
