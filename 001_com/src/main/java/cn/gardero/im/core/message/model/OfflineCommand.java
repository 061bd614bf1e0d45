/*
 * Plain record for an offline command parsed from JSON, with public fields bound by name and @Keep
 * protecting it from code shrinking.
 */
package cn.gardero.im.core.message.model;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class OfflineCommand {
    public String appId;
    public String appUid;
    public long seqNo;
    public int version;
    public int cmdType;
    public String dataType;
    public String data;
    public long groupId;
    /**
     * messageId is read from the JSON key msgId.
     */
    @JSONField(name = "msgId")
    public String messageId;
    public long sendTime;
}
