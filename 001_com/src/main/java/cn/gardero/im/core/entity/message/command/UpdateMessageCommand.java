/*
 * Payload of a command that replaces a message's content, with its command key. It names the
 * message by id and chat type and carries the new data and a timestamp.
 */
package cn.gardero.im.core.entity.message.command;

import android.support.annotation.Keep;

import cn.gardero.im.core.entity.ChatType;

@Keep
public class UpdateMessageCommand {

    /**
     * Command key that marks a message update.
     */
    public static final String CMD_UPDATE_MSG = "cmd_update_msg";

    public String msgId;
    /**
     * 会话类型
     */
    @ChatType
    public int chatType;

    /**
     * 消息内容
     */
    public String data;
    /**
     * 消息时间戳
     */
    public long timestamp;

    @Override
    public String toString() {
        return "UpdateMessageCommand{" +
                "msgId='" + msgId + '\'' +
                ", chatType=" + chatType +
                ", data='" + data + '\'' +
                ", timestamp=" + timestamp +
                '}';
    }
}
