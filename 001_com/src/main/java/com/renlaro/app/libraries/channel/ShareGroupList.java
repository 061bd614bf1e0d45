/*
 * Ordered list of share groups built by chaining addGroup. Null groups are skipped, and getGroups
 * returns the live backing list.
 */
package com.renlaro.app.libraries.channel;

import java.util.ArrayList;
import java.util.List;

public class ShareGroupList {

    private List<ShareGroup> groups = new ArrayList<>();

    public ShareGroupList addGroup(ShareGroup shareGroup) {
        if (null == shareGroup || groups == null) {

        } else {
            groups.add(shareGroup);
        }
        return this;
    }

    public List<ShareGroup> getGroups() {
        if (groups == null) {
            groups = new ArrayList<>();
            return groups;
        }
        return groups;
    }
}
