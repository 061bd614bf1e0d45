/*
 * Holds a group record whose type decides which statistics labels it reports through
 * typeToStatStatus and typeToStatType.
 */
package com.renlaro.app.model.group;

import android.support.annotation.Keep;

@Keep
public class Group {

    public long groupId;

    public int type;

    public long bizGroupId;

    public long socialGroupId;

    public String bizGroupName;

    public String iconUrl;

    public long gameId;

    public String gameName;

    public int onlineUserNum;

    /**
     * These are the values that type takes and that the two mapping methods below switch on.
     */
    public static final int TYPE_ROOM = 1;
    public static final int TYPE_SOCIAL_CHANNEL_NORMAL = 2;
    public static final int TYPE_SOCIAL_MAIN = 3;
    public static final int TYPE_SOCIAL_CHANNEL_CONTENT = 4;

    public static final int TYPE_CHANNEL_WORLD = 5;

    @Override
    public String toString() {
        return "Group{" +
            "groupId=" + groupId +
            ", type=" + type +
            ", bizGroupId=" + bizGroupId +
            ", socialGroupId=" + socialGroupId +
            ", bizGroupName='" + bizGroupName + '\'' +
            ", iconUrl='" + iconUrl + '\'' +
            ", gameId=" + gameId +
            ", gameName='" + gameName + '\'' +
            ", onlineUserNum=" + onlineUserNum +
            '}';
    }

    /**
     * Types 2 and 4 both give "zpd", so a normal and a content social channel share one label; for
     * example type 5 (TYPE_CHANNEL_WORLD) falls to "unknown".
     */
    public String typeToStatStatus() {
        switch (type) {
            case TYPE_ROOM:
                return "room";
            case TYPE_SOCIAL_CHANNEL_NORMAL:
            case TYPE_SOCIAL_CHANNEL_CONTENT:
                return "zpd";
            case TYPE_SOCIAL_MAIN:
                return "sq";
            default:
                return "unknown";
        }
    }

    /**
     * Types 2 and 3 give "lt" and type 4 gives "nr", while room (1), world (5) and any other value
     * return an empty string.
     */
    public String typeToStatType() {
        switch (type) {
            case TYPE_SOCIAL_CHANNEL_NORMAL:
            case TYPE_SOCIAL_MAIN:
                return "lt";
            case TYPE_SOCIAL_CHANNEL_CONTENT:
                return "nr";
            default:
                return "";
        }
    }
}
