/*
 * Keeps a sortable, observable list of conversations together with a map from each conversation's
 * key to the conversation, so lookups by key need no scan. Each add and remove override keeps that
 * map in step with the base list, whose methods perform the change and notify the listener. A
 * comparator, by default the shared conversation comparator, orders the list on construction, in
 * sort and in reposition, and reposition reports a single move or update instead of a full reload.
 * The list-only constructor also stamps a cache key and a last-update time; that time is static
 * and so shared by all instances.
 */
package cn.gardero.im.core.entity;

import android.os.SystemClock;
import android.text.TextUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class ConversationEvent extends ObservableList {
    public static final String PREFIX = "conv_";

    /**
     * Stays empty when the two-argument constructor is called directly; only the list-only
     * constructor sets it.
     */
    private String cacheKey = "";

    /**
     * Static, so every instance reads and writes the same value. Any list-only construction or
     * markUpdated call on any instance moves it. It uses the uptime clock, which counts
     * milliseconds since boot.
     */
    private static long lastUpdateTime;

    public static final Comparator<ConversationInfo> COMPARATOR = new ConversationInfo.ConversationComparator();
    /**
     * ConcurrentHashMap rejects null keys and values, so every indexed conversation needs a
     * non-null key; the add paths skip null elements before putting.
     */
    private ConcurrentHashMap<String, ConversationInfo> indexMap;
    private Comparator<ConversationInfo> comparator;

    public ConversationEvent(List<ConversationInfo> wrapped, Comparator<ConversationInfo> sortComparator) {
        super(wrapped);
        // Sized for the initial list plus headroom; for example, 10 conversations give a capacity
        // of 17.
        indexMap = new ConcurrentHashMap<>((int) (wrapped.size() * 1.5f) + 2);
        for (ConversationInfo ci : wrapped) {
            // Indexed before sorting; sorting only reorders the list, so the map stays valid.
            indexMap.put(ci.getKey(), ci);
        }
        this.comparator = sortComparator;
        // With zero or one element there is nothing to sort, and a null comparator keeps the
        // caller's order.
        if (this.comparator != null && wrapped.size() > 1) {
            Collections.sort(this.wrapped, this.comparator);
        }
    }

    public ConversationEvent(List wrapped) {
        this(wrapped, COMPARATOR);
        // For example, "conv_" followed by the current wall-clock milliseconds.
        cacheKey = PREFIX + System.currentTimeMillis();
        lastUpdateTime = SystemClock.uptimeMillis();
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void markUpdated() {
        lastUpdateTime = SystemClock.uptimeMillis();
    }

    public void sort() {
        if (this.comparator != null) {
            // Many positions may change at once, so a single onCleared is sent and the listener
            // has to redraw the whole list. With a null comparator nothing happens.
            Collections.sort(this.wrapped, this.comparator);
            notifyCleared();
        }
    }

    /**
     * The conversation of the given chat type and target, or null when the list holds none.
     */
    public ConversationInfo findConversation(int chatType, String targetId) {
        // Scans the live wrapped list without taking the base lock; the first match wins.
        for (Object o : this.wrapped) {
            ConversationInfo ci = (ConversationInfo) o;
            if (ci.getChatType() == chatType && TextUtils.equals(ci.getTargetId(), targetId)) {
                return ci;
            }
        }
        return null;
    }

    /**
     * 根据排序器重新调整会话位置，并发出对应的变化通知
     */
    public void reposition(ConversationInfo ci) {
        if (this.comparator != null) {
            if (size() > 1) {
                // Both lookups use equals. If ci is absent, start and end are both -1, and
                // notifySetAt(-1) then reports nothing. Example: ci at position 3 that sorts to 0
                // is reported as onMoved(3, 0, 1).
                int start = indexOf(ci);
                Collections.sort(this.wrapped, this.comparator);
                int end = indexOf(ci);
                if (start != end) {
                    //移动 1个
                    notifyMoved(start, end, 1);
                } else {
                    notifySetAt(end);
                }
            } else if (size() == 1 && get(0) == ci) {
                notifyElementChanged(ci);
            }
        } else {
            notifyElementChanged(ci);
        }
    }

    /**
     * 转交给 insert()，同时维护索引
     */
    @Override
    public void add(int location, Object object) {
        // The cast means a non-conversation object throws ClassCastException before anything is
        // changed.
        insert(location, (ConversationInfo) object);
    }

    /**
     * 转交给 addInfo()，同时维护索引
     */
    @Override
    public boolean add(Object object) {
        return addInfo((ConversationInfo) object);
    }

    /**
     * 转交给 removeAt()，同时维护索引
     */
    @Override
    public Object remove(int location) {
        return removeAt(location);
    }

    public boolean addInfo(ConversationInfo info) {
        if (info != null) {
            // A null info is kept out of the map; the base add then rejects it and returns false.
            indexMap.put(info.getKey(), info);
        }
        return super.add(info);
    }

    @Override
    public boolean addAll(Collection collection) {
        for (ConversationInfo ci : (Collection<ConversationInfo>) collection) {
            if (ci != null) {
                // Indexes every element before delegating; the base list then reports the whole
                // batch as one insertion range.
                indexMap.put(ci.getKey(), ci);
            }
        }
        return super.addAll(collection);
    }

    @Override
    public boolean addAll(int location, Collection collection) {
        for (ConversationInfo ci : (Collection<ConversationInfo>) collection) {
            if (ci != null) {
                indexMap.put(ci.getKey(), ci);
            }
        }
        return super.addAll(location, collection);
    }

    public void insert(int location, ConversationInfo info) {
        if (info != null) {
            indexMap.put(info.getKey(), info);
        }
        super.add(location, info);
    }


    public ConversationInfo removeAt(int location) {
        // The base list returns null for an out-of-range location, so the map is left untouched in
        // that case.
        ConversationInfo ret = (ConversationInfo) super.remove(location);
        if (ret != null) {
            indexMap.remove(ret.getKey());
        }
        return ret;
    }

    @Override
    public boolean remove(Object object) {
        if (object != null) {
            ConversationInfo info = (ConversationInfo) object;
            // The index entry is dropped by key before the list removal is attempted.
            indexMap.remove(info.getKey());
        }
        return super.remove(object);
    }

    @Override
    public boolean removeAll(Collection collection) {
        for (Object object : collection) {
            if (object != null) {
                ConversationInfo info = (ConversationInfo) object;
                indexMap.remove(info.getKey());
            }
        }
        // The base removeAll reports onCleared rather than individual removals.
        return super.removeAll(collection);
    }

    @Override
    public void clear() {
        super.clear();
        indexMap.clear();
    }

    public boolean containsInfo(ConversationInfo info) {
        if (info == null) {
            return false;
        }
        // Looks up by the key that ConversationKeys builds from chat type and target; a null info
        // returns false before any key is built.
        String key = ConversationKeys.conversationKey(info);
        return indexMap.containsKey(key);
    }

    public boolean containsTarget(@ChatType int chatType, String targetId) {
        // For chat type 0 or an empty target, buildKey returns an empty string instead of a
        // formatted key.
        String key = ConversationKeys.buildKey(chatType, targetId);
        return indexMap.containsKey(key);
    }

    public ConversationInfo getByKey(String key) {
        // Required because ConcurrentHashMap.get throws NullPointerException for a null key.
        if (key == null) {
            return null;
        }
        return indexMap.get(key);
    }

    public ConversationInfo findByTarget(@ChatType int chatType, String targetId) {
        // Scans a copy taken under the base lock, so changes made during the loop do not affect
        // it, unlike findConversation, which reads the live list.
        List<ConversationInfo> snapshot = snapshot();
        for (ConversationInfo info : snapshot) {
            if (TextUtils.equals(info.getTargetId(), targetId) && info.getChatType() == chatType) {
                return info;
            }
        }
        return null;
    }

    public void rebuildIndex() {
        // Clears the map and re-keys every element with ConversationKeys.conversationKey rather
        // than getKey.
        indexMap.clear();
        List<ConversationInfo> list = snapshot();
        for (ConversationInfo info : list) {
            if (info != null) {
                indexMap.put(ConversationKeys.conversationKey(info), info);
            }
        }
    }


    public static ConversationEvent empty() {
        // Goes through the list-only constructor, so even an empty list gets a cache key and
        // refreshes the shared update time.
        LinkedList<ConversationInfo> list = new LinkedList<>();
        return new ConversationEvent(list);
    }
}
