/*
 * One like kind on a message: its id, name and icon, a count, and the list of users who chose it.
 * All text fields start empty and the user list starts empty, so JSON with missing fields still
 * leaves non-null values.
 */
package cn.gardero.im.core.entity.message.attitude;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

/**
 * MessageAttribute
 * 消息点赞的属性
 */
@Keep
public class MessageAttribute {


    /**
     * Key strings for this type's values; the JSON field names below are set by the annotations.
     */
    public static final String ATTITUDE_ID = "attitudeId";
    public static final String ATTITUDE_NAME = "attributeName";
    public static final String ATTITUDE_ICON = "attitudeIcon";
    public static final String APPUIDS = "appUids";


    @JSONField(name = "attributeId")
    public String attributeId = "";
    @JSONField(name = "attributeName")
    public String attributeName = "";
    /**
     * 点赞次数
     */
    @JSONField(name = "count")
    public int count;
    /**
     * 赞的人列表
     */
    @JSONField(name = "appUids")
    @NonNull
    public List<AppUidWithTime> appUids = new ArrayList<>(1);

    /**
     * 点赞表情的icon
     */
    @JSONField(name = "attributeIcon")
    public String attitudeIcon = "";
}
