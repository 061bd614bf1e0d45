/*
 * Result holder whose single field is the numeric ID of a group.
 */
package cn.gardero.im.group;

import android.support.annotation.Keep;

@Keep
public class CreateGroupResult {

    /**
     * 群 ID
     */
    public long groupId;
}
