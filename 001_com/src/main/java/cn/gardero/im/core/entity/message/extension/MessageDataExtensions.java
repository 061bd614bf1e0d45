package cn.gardero.im.core.entity.message.extension;

import com.alibaba.fastjson.JSONObject;

/**
 * <pre>
 * MessageInfo 拓展信息
 * </pre>
 */
public class MessageDataExtensions extends JSONObject{
}
