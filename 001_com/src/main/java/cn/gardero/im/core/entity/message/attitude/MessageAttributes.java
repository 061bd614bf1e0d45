/*
 * Static helpers that add or remove one user in a message's like attributes, matched by attribute
 * id. Both rely on AppUidWithTime comparing only appUid, so a user appears at most once per
 * attribute through these helpers. Neither one changes count.
 */
package cn.gardero.im.core.entity.message.attitude;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class MessageAttributes {


    /**
     * Returns the list it worked on; a null input gets a new list, so callers must keep the
     * returned value. Every attribute with a matching id gets the user if the user is absent. When
     * none matches, a new attribute with the given id, name, icon and this one user is added. For
     * example, adding "u1" under id "like" to an empty list gives one attribute "like" with users
     * [u1], and adding it again changes nothing.
     */
    public static List<MessageAttribute> addAppUidToAttribute(List<MessageAttribute> attributes,
                                                              String appUidToAdd,
                                                              String attitudeId,
                                                              String attitudeName,
                                                              String attitudeIcon) {
        if (attributes == null) {
            attributes = new ArrayList<>(1);
        }
        boolean isInList = false;
        for (MessageAttribute temp : attributes) {
            if (TextUtils.equals(temp.attributeId, attitudeId)) {
                List<AppUidWithTime> appUidList = temp.appUids;
                // The new AppUidWithTime has time 0, but since equals ignores time, a stored entry
                // for the same user still matches.
                if (!appUidList.contains(new AppUidWithTime(appUidToAdd))) {
                    appUidList.add(new AppUidWithTime(appUidToAdd));
                }
                isInList = true;
            }
        }
        // 列表中没有该属性时新建一个
        if (!isInList) {
            MessageAttribute messageAttitudeAttribute = new MessageAttribute();
            messageAttitudeAttribute.attributeId = attitudeId;
            messageAttitudeAttribute.attitudeIcon = attitudeIcon;
            messageAttitudeAttribute.attributeName = attitudeName;
            messageAttitudeAttribute.appUids.add(new AppUidWithTime(appUidToAdd));
            attributes.add(messageAttitudeAttribute);
        }
        return attributes;
    }

    /**
     * Returns false for a null or empty list, or when no attribute has the id. Otherwise it
     * returns whether the user was removed from the first matching attribute. An attribute left
     * with no users stays in the list.
     */
    public static boolean removeAppUidFromAttribute(List<MessageAttribute> attributes,
                                                    String appUidToRemove,
                                                    String attitudeId) {
        if (attributes == null || attributes.isEmpty()) {
            return false;
        }

        for (MessageAttribute temp : attributes) {
            if (TextUtils.equals(temp.attributeId, attitudeId)) {
                return temp.appUids.remove(new AppUidWithTime(appUidToRemove));
            }
        }
        return false;
    }


}
