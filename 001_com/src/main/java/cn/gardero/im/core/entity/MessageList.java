/*
 * Holds the messages of one conversation and reports every change through the observable base
 * list. mergeMessages folds a loaded batch in comparator order: copies of messages already present
 * are merged into them, and the rest go to the tail, the head or their sorted slot, after a load
 * listener has had the chance to filter them. A caching mode builds a replacement list aside:
 * setStatus(STATUS_CACHING) seeds a temporary list with the current messages, addCachedMessages
 * extends it, and flushTempList swaps it in and returns to normal. Status and the temporary list
 * are guarded by a lock of their own, separate from the base list's lock.
 */
package cn.gardero.im.core.entity;

import android.text.TextUtils;

import com.renlaro.app.libraries.channel.ImLog;
import com.renlaro.app.libraries.channel.MessageStatReporter;

import cn.gardero.im.core.message.MessageListCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 消息集合类
 * 1. 加载消息
 * 2. 消息排序
 */

public class MessageList extends ObservableList<MessageInfo> {

    public static final int STATUS_NORMAL = 0;
    public static final int STATUS_CACHING = 1;

    private static final String TAG = "MessageList";
    /**
     * Guards only status and tempList and is exposed through getLock. It is neither the base class
     * lock nor the monitor that mergeMessages synchronizes on.
     */
    private final Object lock = new Object();
    private int status = STATUS_NORMAL;
    /**
     * Holds the replacement contents while the status is STATUS_CACHING; it is empty in normal
     * status.
     */
    private List<MessageInfo> tempList = new ArrayList<>();

    public MessageList(@ChatType int chatType, String targetId) {
        super(new ArrayList<>());
        this.chatType = chatType;
        this.targetId = targetId;
    }

    public MessageList() {
        this(0, null);
    }

    public void setStatus(int status) {
        ImLog.debug(TAG, "switchStatus = " + status);
        synchronized (lock) {
            this.status = status;
            if (status == STATUS_CACHING) {
                // Seeds the cache with the current messages, so flushing keeps them unless they
                // are removed from the cache.
                tempList.addAll(this);
            } else {
                // Any other status discards the cached messages without touching the list itself.
                tempList.clear();
            }
        }
    }

    public void flushTempList() {
        ImLog.debug(TAG, "replaceByTempAddList preStatus = " + status);
        synchronized (lock) {
            if (status == STATUS_NORMAL) {
                return;
            }
            status = STATUS_NORMAL;
            // clear fires onCleared and addAll fires one onInserted for the whole range, so the
            // listener sees a full reload.
            clear();
            addAll(tempList);
            tempList.clear();
        }
    }

    public void addCachedMessages(List<MessageInfo> infoList) {
        synchronized (lock) {
            if (status == STATUS_CACHING) {
                // Outside caching mode the batch is dropped.
                tempList.addAll(infoList);
            }
        }
    }

    public Object getLock() {
        return lock;
    }

    public int getStatus() {
        synchronized (lock) {
            return status;
        }
    }

    /**
     * 会话类型
     */
    private int chatType;

    /**
     * 会话目标ID
     */
    private String targetId;

    /*--------------------------------Getter-----------------------------------*/

    public int getChatType() {
        return chatType;
    }

    public String getTargetId() {
        return targetId;
    }

    /**
     * 获取会话下第一个有效的消息索引int值
     */
    public int findFirstIndex() {
        // Example: indexes -1, -1, 5, 7 give 5 here and 7 from findLastIndex; an empty list or
        // all-negative indexes give -1.
        if (size() > 0) {
            for (int i = 0; i < size(); i++) {
                int index = get(i).getIndex();
                if (index >= 0) {
                    return index;
                }
            }
        }
        return -1;
    }

    /**
     * 获取会话下最后一个有效的消息索引int值
     */
    public int findLastIndex() {
        if (size() > 0) {
            for (int i = size() - 1; i >= 0; i--) {
                int index = get(i).getIndex();
                if (index >= 0) {
                    return index;
                }
            }
        }
        return -1;
    }

    public boolean containsIndex(int messageIndex) {
        for (MessageInfo info : this) {
            if (info.getIndex() == messageIndex) {
                return true;
            }
        }
        return false;
    }

    public String findFirstMessageId() {
        if (size() > 0) {
            for (int i = 0; i < size(); i++) {
                String messageId = get(i).getMessageId();
                // Skips messages with a null or empty id; returns null when no message has one.
                if (!TextUtils.isEmpty(messageId)) {
                    return messageId;
                }
            }
        }
        return null;
    }

    public String findLastMessageId() {
        if (size() > 0) {
            for (int i = size() - 1; i >= 0; i--) {
                String messageId = get(i).getMessageId();
                if (!TextUtils.isEmpty(messageId)) {
                    return messageId;
                }
            }
        }
        return null;
    }

    public boolean containsMessageId(String messageId) {
        for (MessageInfo mi : this) {
            // TextUtils.equals treats two nulls as equal, so a null id matches any message that
            // has no id.
            if (TextUtils.equals(mi.getMessageId(), messageId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 消息加载监听器
     */
    private MessageListCallback loadListener;

    /**
     * The shared ordering that mergeMessages uses for its boundary checks and its slot search.
     */
    public static final Comparator<MessageInfo> comparator = new MessageInfo.MessageComparator();

    public void setListener(MessageListCallback listener) {
        // Holds one load listener, replacing any earlier one; it is a separate field from the base
        // list's change listener.
        loadListener = listener;
    }

    private MessageInfo findEqual(MessageInfo another) {
        for (MessageInfo mi : this) {
            // Uses MessageInfo.equals, not identity; the first equal message wins.
            if (mi.equals(another)) {
                return mi;
            }
        }
        return null;
    }

    /**
     * 是否为非常规的消息ID（常规消息ID长度为32位）
     */
    private boolean isNonStandardId(MessageInfo info) {
        if (info == null || TextUtils.isEmpty(info.getMessageId())) {
            return false;
        }
        // Example: a 32-character id returns false, and a 10-character id returns true.
        return info.getMessageId().length() != 32;
    }

    public synchronized void mergeMessages(List<MessageInfo> messageInfos) {

        // Working copy of the batch; each message already present is removed from it after
        // merging, leaving only the messages to insert.
        List<MessageInfo> copy = new CopyOnWriteArrayList<>(messageInfos);
        for (MessageInfo mi : messageInfos) {
            // The merge priority depends only on whether the incoming message's state is 1; the
            // values are passed to merge unchanged.
            int priority = (mi.getState() == 1 ? 3080192 : 72125960);
            MessageInfo exists = findEqual(mi);
            if (exists != null) {
                exists.merge(mi, priority);
                // The existing message is merged back into the incoming one only when the incoming
                // id is empty or has the standard 32-character length.
                if (!isNonStandardId(mi)) {
                    mi.merge(exists, 2293760);
                }
                copy.remove(mi);
                // Reports the updated message at its current position.
                notifyElementChanged(exists);
            }
        }
        if (copy.isEmpty()) {
            return;
        }
        if (loadListener != null) {
            int count = size();
            // 监听器可以修改传入的列表
            copy = new ArrayList<>(copy);
            // The listener receives the size before any insertion and a fresh mutable list.
            // Whatever it leaves in that list is what gets inserted, and an emptied list ends the
            // merge.
            loadListener.onMessagesLoaded(this, count, copy);
            if (copy.isEmpty()) {
                return;
            }
        }

        //之前什么消息也没加载过，直接添加
        if (isEmpty()) {
            // With nothing loaded yet, the batch is added as given in a single range.
            addAll(copy);
            return;
        }

        //先检查边界情况（分别为尾部追加和头部追加）
        {
            //新消息的第一个与已有消息的最后一个比较
            MessageInfo min = copy.get(0);
            MessageInfo max = get(size() - 1);
            MessageStatReporter.reportBadSeq(min, max);
            //新消息的第一个比已有消息的最后一个还要晚，直接添加到尾部
            if (comparator.compare(min, max) > 0) {
                addAll(copy);
                return;
            }
        }
        {
            //新消息的最后一个与已有消息的第一个比较
            MessageInfo min = copy.get(copy.size() - 1);
            MessageInfo max = get(0);
            //新消息的最后一个比已有消息的第一个还要早，直接添加到头部
            if (comparator.compare(min, max) < 0) {
                // For example, existing 5..9 and a batch of 1..3 are inserted at position 0 as one
                // range.
                addAll(0, copy);
                return;
            }
        }

        // Otherwise the batch overlaps the existing range, and each message is placed singly,
        // starting from the batch's last element.
        int count = size();
        for (int listIndex = copy.size() - 1; listIndex >= 0; listIndex--) {
            MessageInfo infoTmP = copy.get(listIndex);

            if (count != 0) {
                //从尾部向前查找插入位置
                for (int i = count; i > 0; i--) {
                    // Example: for existing A(1), B(3), C(5) with count 3 and a new X(4), i=3
                    // compares X with C and moves on, then i=2 finds X after B and inserts it at
                    // 2, giving A, B, X, C.
                    MessageInfo existingInfo = get(i - 1);
                    //状态为1的消息直接插入
                    if (infoTmP.getState() == 1) {
                        // A state-1 message skips comparison and goes in at position count, the
                        // end of the list as it stood before this loop. listIterator(int) returns
                        // the wrapped list's own iterator, so the base class neither locks nor
                        // notifies here, and notifyInserted is called explicitly.
                        listIterator(i).add(infoTmP);
                        //通知变化
                        notifyInserted(i);
                        break;
                    }
                    int compareResult = comparator.compare(infoTmP, existingInfo);
                    if (compareResult > 0) {
                        listIterator(i).add(infoTmP);
                        //通知变化
                        notifyInserted(i);
                        break;
                    }
                    // An equal-order, equal message is treated as already present and skipped. If
                    // no slot is found before index 0, the message is inserted at the head.
                    if (compareResult == 0 && infoTmP.equals(existingInfo)) {
                        break;
                    }
                    if (i == 1) {
                        listIterator(0).add(infoTmP);
                        //通知变化
                        notifyInserted(0);
                    }
                }
            } else {
                //当前会话一个消息都没有，直接插入
                listIterator(count).add(infoTmP);
                count++;
                notifyInserted(count);
            }
        }
    }

    /**
     * 追加单条消息对象
     */
    public void appendMessage(MessageInfo msg) {
        // Duplicates are detected with contains, which applies equals across the whole list.
        if (msg != null && !contains(msg)) {
            if (!this.isEmpty()) {
                MessageStatReporter.reportBadSeq(msg, this.get(this.size() - 1));
            }
            if (loadListener != null) {
                // The listener receives a one-element copy, and msg itself is appended afterwards
                // whatever the listener does with that copy.
                loadListener.onMessagesLoaded(this, this.size(), new ArrayList<>(Collections.singletonList(msg)));
            }
            add(msg);
        }
    }

    /**
     * 追加消息对象
     */
    public void appendMessages(List<MessageInfo> messageInfos) {
        if (!this.isEmpty() && messageInfos != null && !messageInfos.isEmpty()) {
            MessageStatReporter.reportBadSeq(messageInfos.get(0), this.get(this.size() - 1));
        }
        if (loadListener != null) {
            // Unlike mergeMessages, this passes the caller's own list to the listener, so the
            // listener's edits change what addAll appends; a null list adds nothing.
            loadListener.onMessagesLoaded(this, this.size(), messageInfos);
        }
        addAll(messageInfos);
    }
}
