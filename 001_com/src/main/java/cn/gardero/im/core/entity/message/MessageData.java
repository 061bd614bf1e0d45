/*
 * Base payload for every message type, serialized to JSON as a message's data. It holds a cloned
 * quoted or replied-to message, its id and the root id of the reply chain, the like attributes,
 * the set of mentioned users and a reply count. Subclasses add the fields for each content kind.
 */
package cn.gardero.im.core.entity.message;

import android.support.annotation.Keep;

import cn.gardero.im.core.entity.MessageInfo;
import cn.gardero.im.core.entity.message.attitude.MessageAttribute;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 消息内容
 */
@Keep
public class MessageData {

    /**
     * Holds a copy, not the caller's object, so later edits to the original message do not reach
     * this payload.
     */
    public MessageInfo source; //clone it
    public String sourceMsgId;
    public String rootMsgId;//层级最根部的消息
    @Deprecated
    public JSONObject ext;
    @JSONField(name = "attributes")
    public List<MessageAttribute> attributes;//消息点赞列表

    // 群消息中，@用户列表
    public Set<String> atUids;

    // 消息回复的数量
    @JSONField(serialize = true)
    public int replyCount;


    /**
     * Keeps only one level of quoting. If the quoted message itself quotes another, this payload
     * takes over its root id, and the copy's own source, sourceMsgId and rootMsgId are cleared and
     * written back into its JSON data. For example, when C replies to B and B replies to A, C gets
     * rootMsgId A and a source B with no nested source. A null message clears all three fields.
     */
    public void setSourceMessage(MessageInfo message) {
        if (message != null) {
            MessageInfo copy = message.clone();
            MessageData copyData = (MessageData) copy.getDataObject();
            // Only a copy that already points at a source belongs to a chain; a plain message
            // becomes the root itself below.
            if ((copyData instanceof MessageData) && copyData.source != null) {
                //沿用源消息的根部Id
                this.rootMsgId = copyData.rootMsgId;
                // 去掉中间层级的内容
                copyData.source = null;
                copyData.sourceMsgId = null;
                copyData.rootMsgId = null;
                copy.setData(JSON.toJSONString(copyData));
            }
            this.source = copy;
            this.sourceMsgId = copy.getMessageId();
            // 设置根部Id
            if (this.rootMsgId == null) {
                this.rootMsgId = copy.getMessageId();
            }
        } else {
            this.source = null;
            this.sourceMsgId = null;
            this.rootMsgId = null;
        }
    }

    /**
     * Creates the set on first use; a HashSet keeps each uid once.
     */
    public void addAtAppUid(String appUid) {
        if (this.atUids == null) {
            this.atUids = new HashSet<>();
        }
        atUids.add(appUid);
    }

    public void removeAtAppUid(String appUid) {
        if (this.atUids != null) {
            atUids.remove(appUid);
        }
    }


    /**
     * Also creates an empty set when none exists, so after any call atUids is no longer null.
     */
    public boolean containsAtAppUid(String appUid) {
        if (this.atUids == null) {
            this.atUids = new HashSet<>();
        }
        return atUids.contains(appUid);
    }
}
