/*
 * Collects the column names shared by chat and conversation tables, plus two flag values, as
 * interface constants that table code refers to without an instance.
 */
package com.renlaro.app.libraries.channel;

public interface ChatColumns {

    // 以下为数据库字段
    String data = "data";
    String dataType = "data_type";
    String seqNo = "seq_no";
    String sendTime = "send_time";
    String state = "state";
    String id = "id";
    String tableName = "table_name";
    String searchData = "search_data";
    /**
     * FLAG_TWO works out to 2, so the two flags occupy separate bits and can be combined with |
     * and tested with &.
     */
    int FLAG_ONE = 1;
    int FLAG_TWO = FLAG_ONE * 2;

    //会话相关
    String chatType = "chat_type";
    String targetId = "target_id";
    String targetType = "target_type";
    String title = "title";
    String iconUrl = "icon_url";
    String unreadCount = "unread_count";
    String position = "position";
    String remindType = "remind_type";
    String createTime = "create_time";
    String modifyTime = "modify_time";
    String status = "status";
    String localData = "local_data";
    String extraData = "extra_data";
    String remoteData = "remote_data";
    String appUid = "appUid";
    String timestamp = "timestamp";
    String flags = "flags";
    String dataFlags = "data_flags";
    String lastMsg = "last_msg";
    String atMsg = "at_msg";

    String extensions = "extensions";
    /**
     * Its text, modifytime, differs from modifyTime's modify_time, so the two name separate
     * columns.
     */
    String modifyTimeLegacy = "modifytime";
    String msgIndex = "msg_index";
    String msgId = "msg_id";
    String traceId = "trace_id";
    String senderUid = "sender_uid";
}
