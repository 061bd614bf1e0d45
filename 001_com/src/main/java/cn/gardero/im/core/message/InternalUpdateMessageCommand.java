/*
 * Holds only the command data-type string that MessageCommandDispatcher matches on.
 */
package cn.gardero.im.core.message;

import com.alibaba.fastjson.JSONObject;

class InternalUpdateMessageCommand extends JSONObject {

    static final String CMD_INTERNAL_UPDATE_MSG = "cmd_internal_update_msg";
}
