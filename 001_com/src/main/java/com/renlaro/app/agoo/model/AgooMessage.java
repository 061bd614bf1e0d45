/*
 * Push message model built from an Intent's string extras, with its "body" extra parsed by
 * fastjson into an AgooMessageBody. Accessors for title, text, data type and data reach through
 * the body into its exts and return null wherever a link is missing. buildStatMap turns the ids
 * and data type into an ordered map that is sent to AgooStats here and to MessageStats by the
 * observer. The class is Parcelable, so the write order in writeToParcel must match the read order
 * in the Parcel constructor.
 */
package com.renlaro.app.agoo.model;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.agoo.AgooLog;
import com.renlaro.app.libraries.channel.AgooStats;
import com.renlaro.app.model.message.SysMessage;

import java.util.LinkedHashMap;

public class AgooMessage implements Parcelable {

    private String thirdPushId;
    private String messageId;
    private String taskId;
    private String messageSource;
    private String fromAppKey;
    private String type;
    private String command;
    private String fromPackage;
    private AgooMessageBody messageBody;

    /**
     * Insertion order is kept by LinkedHashMap. Example: id "m1", source "s", type SYSTEM with
     * msgId "x", type 2, sendTime 100 gives k8="m1", k9="s", k7=k6=k5="SYSTEM", then k1="x",
     * k2="2", k3="100".
     */
    public LinkedHashMap<String, String> buildStatMap() {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("k8", messageId);
        map.put("k9", messageSource);
        // The same data type goes under k7, k6 and k5; with no body all three values are null.
        map.put("k7", getDataType());
        map.put("k6", getDataType());
        map.put("k5", getDataType());
        // Only SYSTEM messages gain the k1–k3 entries; the body is converted to SysMessage, and a
        // failed or missing conversion leaves them out.
        if (MessageDataType.DATA_TYPE_SYSTEM.equals(getDataType())) {
            SysMessage sysMessage = getDataObject(SysMessage.class);
            if (sysMessage != null) {
                map.putAll(buildStatMap(sysMessage));
            }
        }
        return map;
    }

    /**
     * sysMessage must not be null; numeric fields become strings through String.valueOf, so a type
     * of 2 becomes "2".
     */
    public static LinkedHashMap<String, String> buildStatMap(SysMessage sysMessage) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("k1", sysMessage.msgId);
        map.put("k2", String.valueOf(sysMessage.getType()));
        map.put("k3", String.valueOf(sysMessage.sendTime));
        return map;
    }

    public AgooMessage() {
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getMessageSource() {
        return messageSource;
    }

    public void setMessageSource(String messageSource) {
        this.messageSource = messageSource;
    }

    public String getThirdPushId() {
        return thirdPushId;
    }

    public void setThirdPushId(String thirdPushId) {
        this.thirdPushId = thirdPushId;
    }

    public String getFromAppKey() {
        return fromAppKey;
    }

    public void setFromAppKey(String fromAppKey) {
        this.fromAppKey = fromAppKey;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getFromPackage() {
        return fromPackage;
    }

    public void setFromPackage(String fromPackage) {
        this.fromPackage = fromPackage;
    }

    public AgooMessageBody getMessageBody() {
        return messageBody;
    }

    public void setMessageBody(AgooMessageBody messageBody) {
        this.messageBody = messageBody;
    }

    /**
     * True only when the body exists and carries a data JSON object, whatever its type.
     */
    public boolean hasData() {
        return messageBody != null && messageBody.getData() != null;
    }

    public boolean hasData(@MessageDataType String dataType) {
        // dataType must be non-null because equals is called on it; the body's own type may be
        // null and then the result is false.
        return messageBody != null && dataType.equals(messageBody.getDataType()) && messageBody.getData() != null;
    }

    public String getTitle() {
        if (messageBody != null) {
            return messageBody.getTitle();
        }
        return null;
    }

    public String getText() {
        if (messageBody != null) {
            return messageBody.getText();
        }
        return null;
    }

    public String getDataType() {
        if (messageBody != null) {
            return messageBody.getDataType();
        }
        return null;
    }

    public JSONObject getData() {
        if (messageBody != null) {
            return messageBody.getData();
        }
        return null;
    }

    /**
     * Conversion and caching happen in AgooMessageBodyExts; the target class decides what the JSON
     * becomes.
     */
    public <T> T getDataObject(Class<T> clazz) {
        if (messageBody != null) {
            return messageBody.getDataObject(clazz);
        }
        return null;
    }

    /**
     * Always returns a message, even if parsing fails: fields set before the failure are kept and
     * the rest stay null.
     */
    public static AgooMessage parseAgooMessage(Intent intent) {
        AgooMessage message = new AgooMessage();
        try {
            String body = intent.getStringExtra("body");
            // The body is parsed first, so a malformed body skips every setter below and the
            // message keeps only the parsed-or-null body.
            message.setMessageBody(JSON.parseObject(body, AgooMessageBody.class));
            message.setMessageId(intent.getStringExtra("id"));
            message.setMessageSource(intent.getStringExtra("message_source"));
            message.setTaskId(intent.getStringExtra("task_id"));
            message.setThirdPushId(intent.getStringExtra("thirdPushId"));
            message.setFromAppKey(intent.getStringExtra("fromAppkey"));
            message.setCommand(intent.getStringExtra("command"));
            message.setFromPackage(intent.getStringExtra("source"));
            message.setType(intent.getStringExtra("type"));
            AgooLog.info("push, show pid=" + android.os.Process.myPid() + ", recv pm, content:" + body);
            // Success reporting runs after all fields are set, so the stat map carries the id,
            // source and data type.
            AgooStats.reportServiceMessage(message.buildStatMap());
        } catch (Throwable e) {
            AgooLog.logException(e);
            // A failure is still reported with whatever the map holds at that point; for a null
            // intent the first getStringExtra throws and k8, k9, k7, k6 and k5 are all null.
            AgooStats.reportServiceMessageException(message.buildStatMap(), e.getMessage());
        }
        return message;
    }

    @Override
    public String toString() {
        return "AgooMessage{" +
                "thirdPushId=" + thirdPushId +
                ", messageId='" + messageId + '\'' +
                ", taskId='" + taskId + '\'' +
                ", messageSource='" + messageSource + '\'' +
                ", fromAppKey='" + fromAppKey + '\'' +
                ", type='" + type + '\'' +
                ", command='" + command + '\'' +
                ", fromPackage='" + fromPackage + '\'' +
                ", messageBody=" + messageBody +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.thirdPushId);
        dest.writeString(this.messageId);
        dest.writeString(this.taskId);
        dest.writeString(this.messageSource);
        dest.writeString(this.fromAppKey);
        dest.writeString(this.type);
        dest.writeString(this.command);
        dest.writeString(this.fromPackage);
        dest.writeParcelable(this.messageBody, flags);
    }

    protected AgooMessage(Parcel in) {
        this.thirdPushId = in.readString();
        this.messageId = in.readString();
        this.taskId = in.readString();
        this.messageSource = in.readString();
        this.fromAppKey = in.readString();
        this.type = in.readString();
        this.command = in.readString();
        this.fromPackage = in.readString();
        this.messageBody = in.readParcelable(AgooMessageBody.class.getClassLoader());
    }

    public static final Creator<AgooMessage> CREATOR = new Creator<AgooMessage>() {
        @Override
        public AgooMessage createFromParcel(Parcel source) {
            return new AgooMessage(source);
        }

        @Override
        public AgooMessage[] newArray(int size) {
            return new AgooMessage[size];
        }
    };
}
