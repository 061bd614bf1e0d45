/*
 * Reports whether a message id was already seen among the most recent 2000. Each new id is
 * recorded, so its first call returns false.
 */
package com.renlaro.messageapi;

import java.util.LinkedList;
import java.util.List;

public class MessageDeduplicator {
    private static final int MAX_TRACKED = 2000;
    private List<String> seenIds = new LinkedList<>();

    public synchronized boolean isDuplicate(String id) {
        // A repeat does not move the id, so eviction follows first arrival.
        if (seenIds.contains(id)) {
            return true;
        }

        // 超过2000，删除最老的
        if (seenIds.size() >= MAX_TRACKED) {
            seenIds.remove(0);
        }

        seenIds.add(id);
        return false;
    }
}
