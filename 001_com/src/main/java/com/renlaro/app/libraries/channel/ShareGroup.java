/*
 * Ordered, titled list of share channels that callers build by chaining addItem, addItemAt and
 * removeItem; null channels are skipped without error.
 */
package com.renlaro.app.libraries.channel;

import java.util.ArrayList;
import java.util.List;

public abstract class ShareGroup {
    public String title;
    private List<ShareChannel> items = new ArrayList<>();

    /**
     * index must lie between 0 and the current size; outside that range ArrayList throws
     * IndexOutOfBoundsException.
     */
    public ShareGroup addItemAt(int index, ShareChannel shareChannel) {
        if (null == shareChannel || items == null) {
        } else {
            items.add(index, shareChannel);
        }
        return this;
    }

    public ShareGroup addItem(ShareChannel shareChannel) {
        if (null == shareChannel || items == null) {

        } else {
            items.add(shareChannel);
        }
        return this;
    }

    /**
     * Only negative indexes are ignored; an index at or past the size throws
     * IndexOutOfBoundsException.
     */
    public ShareGroup removeItem(int index) {
        if (index < 0 || items == null) {

        } else {
            items.remove(index);
        }
        return this;
    }

    /**
     * Returns the live backing list, so changes to it change the group.
     */
    public List<ShareChannel> getItems() {
        if (items == null) {
            items = new ArrayList<>();
            return items;
        }
        return items;
    }
}
