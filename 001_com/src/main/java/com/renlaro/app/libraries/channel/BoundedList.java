/*
 * A thread-safe list that keeps at most capacity items, dropping the oldest from the front when an
 * add goes over. Out-of-range reads return null instead of throwing. Every public method
 * synchronizes on the list object itself, which PageStack also locks on to group several calls.
 */
package com.renlaro.app.libraries.channel;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class BoundedList<E> {
    private List<E> items = new LinkedList<E>();

    private int capacity;

    public BoundedList(int capacity) {
        this.capacity = capacity;
        // Zero or negative capacity is rejected.
        if (this.capacity <= 0) {
            throw new IllegalArgumentException();
        }
    }
    public synchronized void add(E item) {
        items.add(item);
        // With capacity 5, adding a sixth item removes the first, leaving the five newest.
        while (items.size() > capacity) {
            items.remove(0);
        }
    }
    public synchronized E get(int pos) {
        return at(pos);
    }
    /**
     * Package-private; an index outside the list is ignored.
     */
    synchronized void remove(int position) {
        if (items != null && position >= 0 && position < items.size()) {
            items.remove(position);
        }
    }
    private E at(int index) {
        if (items != null && index >= 0 && index < items.size()) {
            return items.get(index);
        }
        return null;
    }
    public synchronized E getFirst() {
        if (items.size() > 0) {
            return at(0);
        }
        return null;
    }
    public synchronized int size() {
        return items.size();
    }
    /**
     * Returns up to two items, newest first: [last, second to last], a single item, or empty.
     */
    public synchronized List<E> getRecent() {
        List<E> recentInstance = new ArrayList<E>(2);
        int size = items.size();
        if (size >= 2) {
            recentInstance.add(at(size - 1));
            recentInstance.add(at(size - 2));
        } else if (size == 1) {
            recentInstance.add(at(size - 1));
        }
        return recentInstance;
    }
}
