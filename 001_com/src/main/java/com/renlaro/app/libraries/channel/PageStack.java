/*
 * Keeps the five most recent page entries in one process-wide instance, each entry an item name
 * optionally followed by "-" and a level. push adds entries. updateTop and pushOrUpdate compare
 * the item part of the top entry and, on a match, replace it with a new level. Readers get the
 * top, the entry below it, or the two newest.
 */
package com.renlaro.app.libraries.channel;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class PageStack {

    private static PageStack instance = null;
    private static final String SEPARATOR = "-";
    private static ArrayList<String> cache;
    private BoundedList<String> pageStack = new BoundedList<String>(5);

    // 私有构造方法
    private PageStack() {
    }

    /**
     * Lazily creates the shared instance, checking again inside the class lock so that two first
     * callers do not each build one.
     */
    public static PageStack getInstance() {
        if (null == instance) {
            synchronized (PageStack.class) {
                if (null == instance) {
                    instance = new PageStack();
                }
            }
        }
        return instance;
    }

    /**
     * Joins the non-empty parts: ("home", "2") gives "home-2", (null, "2") gives "2", and two
     * empty parts push nothing.
     */
    public void push(String item, String level) {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(item)) {
            builder.append(item);
        }
        if (!TextUtils.isEmpty(level)) {
            if (builder.length() > 0) {
                builder.append(SEPARATOR);
            }
            builder.append(level);
        }
        if (builder.length() > 0) {
            push(builder.toString());
        }
    }

    public void push(String stat) {
        if (!TextUtils.isEmpty(stat)) {
            pageStack.add(stat);
        }
    }

    /**
     * 根据item表示，更新当前栈顶元素值
     */
    public void updateTop(String item, String level) {
        // Locks the same monitor that BoundedList's methods use, so reading, removing and
        // re-adding the top happen as one step.
        synchronized (pageStack) {
            // On an empty stack top is -1, get returns null and nothing changes.
            final int top = pageStack.size() - 1;
            String current = pageStack.get(top);
            if (current != null && current.contains(SEPARATOR)) {
                // Keeps only the text before the first "-", so "home-1" becomes "home" for the
                // comparison.
                current = current.substring(0, current.indexOf(SEPARATOR));
            }
            //表示相同页面，更新元素
            if (item != null && item.equals(current)) {
                // A top of "home-1" with updateTop("home", "3") becomes "home-3"; a different item
                // leaves the stack as is.
                pageStack.remove(top);
                //此处是复用方法，push方法加入栈时会保证是否为null
                push(current + SEPARATOR + level);
            }
        }
    }

    /**
     * 根据item表示，更新当前栈顶元素值或者 入栈
     */
    public void pushOrUpdate(String item, String level) {
        synchronized (pageStack) {
            final int top = pageStack.size() - 1;
            String current = pageStack.get(top);
            // On an empty stack the entry is pushed as a new one.
            if (current != null) {
                if (current.contains(SEPARATOR)) {
                    current = current.substring(0, current.indexOf(SEPARATOR));
                }
                // A null item with a non-empty stack changes nothing.
                if (item != null) {
                    if (item.equals(current)) {
                        pageStack.remove(top);
                        //此处是复用方法，push方法加入栈时会保证是否为null
                        push(current + SEPARATOR + level);
                    } else {
                        push(item, level);
                    }
                }
            } else {
                push(item, level);
            }
        }
    }

    public List<String> getPages() {
        return pageStack.getRecent();
    }

    public String getCurrent() {
        // Null when the stack is empty; getPrevious likewise needs at least two entries.
        return pageStack.get(pageStack.size() - 1);
    }

    public String getPrevious() {
        return pageStack.get(pageStack.size() - 2);
    }
}
