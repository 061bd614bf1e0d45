/*
 * Extends ArrayList so that every change made through its own methods also reaches registered
 * DataObservers through a private DataObservable. Each mutator wraps the ArrayList call in a lock.
 * If the changed flag is set, it then sends the matching event after the lock is released: single
 * changes as ranges, bulk or unclear ones as a full change. Lookups and remove(Object) also match
 * TypedEntry elements by type and entry through TypedItem.areItemsEqual when plain equals finds
 * nothing. The notify methods let callers report changes by hand, for example after switching the
 * flag off.
 */
package cn.gardero.hradapter.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 该集合列表管理数据，对数据的任何改动都会引起适配器的改动
 */
public class AdapterList<E> extends ArrayList<E> implements ObservableList<E>, List<E> {

    /**
     * Guards only the ArrayList call in each mutator; reads such as get, size and the lookups take
     * no lock.
     */
    private final Object mLock = new Object();

    /**
     * DataObservable for data list.
     */
    private final DataObservable mObservable = new DataObservable();

    /**
     * Automatic notification is on from the start; setChanged(false) turns it off, and the
     * explicit notify methods still work afterwards.
     */
    public AdapterList() {
        // 默认 setChanged 为 true
        mObservable.setChanged(true);
    }

    /**
     * Copies the given collection's elements; no event is sent for them, since no observer can be
     * registered before construction ends.
     */
    public AdapterList(Collection<? extends E> collection) {
        super(collection);
        // 默认 setChanged 为 true
        mObservable.setChanged(true);
    }

    @Override
    public void clear() {
        synchronized (mLock) {
            super.clear();
        }
        // Clearing always sends a full-change event rather than a removed range, even when the
        // list was already empty.
        if (mObservable.isChanged()) {
            mObservable.notifyObserversChanged();
        }
    }

    @Override
    public boolean contains(Object o) {
        boolean contains = super.contains(o);
        // Fallback for wrappers: a TypedEntry argument matches any element that is a TypedEntry
        // with the same item type and an equal entry, as decided by TypedItem.areItemsEqual.
        if (!contains && (o instanceof TypedEntry)) {
            // 重写contains添加typed item 包含实体如果原生contains无法判断成功，就尝试的contains内容
            final int size = size();
            for (int i = 0; i < size; i++) {
                if (get(i) instanceof TypedEntry
                        && TypedItem.areItemsEqual((TypedEntry) o, (TypedEntry) get(i))) {
                    return true;
                }
            }
        }
        return contains;
    }

    @Override
    public int indexOf(Object o) {
        int indexOf = super.indexOf(o);
        // Same fallback as contains, scanning from the front so the first matching TypedEntry
        // wins.
        if (indexOf == -1 && (o instanceof TypedEntry)) {// 重写indexOf添加typed item 包含实体
            final int size = size();
            for (int i = 0; i < size; i++) {
                if (get(i) instanceof TypedEntry
                        && TypedItem.areItemsEqual((TypedEntry) o, (TypedEntry) get(i))) {
                    return i;
                }
            }
        }
        return indexOf;
    }

    @Override
    public int lastIndexOf(Object o) {
        int lastIndexOf = super.lastIndexOf(o);
        if (lastIndexOf == -1 && (o instanceof TypedEntry)) {// 重写lastIndexOf添加typed item 包含实体
            for (int i = size() - 1; i >= 0; i--) {
                if (get(i) instanceof TypedEntry
                        && TypedItem.areItemsEqual((TypedEntry) o, (TypedEntry) get(i))) {
                    return i;
                }
            }
        }

        return lastIndexOf;
    }

    @Override
    public E get(int index) {
        // Out-of-range indexes, including negative ones, return null instead of throwing
        // IndexOutOfBoundsException.
        if (index < size() && index >= 0) {
            return super.get(index);
        }
        return null;
    }

    @Override
    public E set(int index, E element) {
        // Out-of-range indexes are ignored and return null; a valid replacement is reported as a
        // one-item change at that index with a null payload.
        if (index < size() && index >= 0) {
            E e;
            synchronized (mLock) {
                e = super.set(index, element);
            }
            if (mObservable.isChanged()) {
                mObservable.notifyItemRangeChanged(index, 1);
            }
            return e;
        }
        return null;
    }

    @Override
    public boolean add(E e) {
        // Null elements are refused with false and never stored, so observers never see an insert
        // for them.
        if (e == null) {
            return false;
        }
        boolean result;
        synchronized (mLock) {
            result = super.add(e);
        }
        if (result && mObservable.isChanged()) {
            // After the append the new element sits at size() - 1; e.g. a list of 3 reports an
            // insert at position 3, count 1.
            mObservable.notifyItemRangeInserted(size() - 1, 1);
        }
        return result;
    }

    @Override
    public void add(int index, E element) {
        if (element == null) {
            return;
        }
        synchronized (mLock) {
            super.add(index, element);
        }
        if (mObservable.isChanged()) {
            mObservable.notifyItemRangeInserted(index, 1);
        }
    }

    @Override
    public E remove(int index) {
        // Invalid indexes return null without touching the list or notifying.
        if (index < size() && index >= 0) {
            E e;
            synchronized (mLock) {
                e = super.remove(index);
            }
            if (mObservable.isChanged()) {
                mObservable.notifyItemRangeRemoved(index, 1);
            }
            return e;
        }
        return null;
    }

    @Override
    public boolean remove(Object o) {
        // The position is looked up before removal, because once the element is gone its old
        // index, which observers need, can no longer be found.
        int index = indexOf(o);
        boolean result;
        synchronized (mLock) {
            result = super.remove(o);
        }
        if (result && mObservable.isChanged()) {
            mObservable.notifyItemRangeRemoved(index, 1);
            return true;
        }
        // ArrayList.remove matches by equals only; when that fails but the TypedEntry fallback in
        // indexOf found a match, the element is removed by index, and remove(int) sends its own
        // event.
        if (!result && index != -1) {
            // 如果 item 是一个 TypedEntry<T>，如果也返回 true
            remove(index);
            return true;
        }
        return result;
    }

    @Override
    public void setAll(Collection<? extends E> collection) {
        synchronized (mLock) {
            // Calls super.clear and super.addAll so the overridden versions send no intermediate
            // events; one full-change event follows instead. A null collection just empties the
            // list.
            super.clear();
            if (collection != null) {
                super.addAll(collection);
            }
        }
        if (mObservable.isChanged()) {
            mObservable.notifyObserversChanged();
        }
    }

    @Override
    public boolean addAll(Collection<? extends E> collection) {
        if (collection == null) {
            return false;
        }
        // Captured before the add because the inserted range starts at the old size; e.g. 2 items
        // plus 3 new gives an insert at 2, count 3.
        final int sizeBeforeAdd = size();
        boolean result;
        synchronized (mLock) {
            result = super.addAll(collection);
        }
        if (result && mObservable.isChanged()) {
            // Filling an empty list is reported as a full change rather than a range insert.
            if (sizeBeforeAdd == 0) {
                mObservable.notifyObserversChanged();
            } else {
                mObservable.notifyItemRangeInserted(sizeBeforeAdd, collection.size());
            }
        }
        return result;
    }

    @Override
    public boolean addAll(int index, Collection<? extends E> collection) {
        if (collection == null) {
            return false;
        }
        boolean result;
        synchronized (mLock) {
            result = super.addAll(index, collection);
        }
        if (result && mObservable.isChanged()) {
            mObservable.notifyItemRangeInserted(index, collection.size());
        }
        return result;
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        // Bulk removals can leave gaps anywhere, so any change is reported as a full refresh.
        boolean result;
        synchronized (mLock) {
            result = super.removeAll(collection);
        }
        if (result && mObservable.isChanged()) {
            mObservable.notifyObserversChanged();
        }
        return result;
    }

    @Override
    public boolean retainAll(Collection<?> collection) {
        boolean result;
        synchronized (mLock) {
            result = super.retainAll(collection);
        }
        if (result && mObservable.isChanged()) {
            mObservable.notifyObserversChanged();
        }
        return result;
    }

    @Override
    public void move(int fromPosition, int toPosition) {
        // position 0 is never moved
        if (fromPosition == toPosition || fromPosition == 0 || fromPosition >= super.size()
                || toPosition == 0 || toPosition >= super.size()) {
            return;
        }
        // Removing first and then inserting at toPosition leaves the element exactly at
        // toPosition: [A,B,C,D] with move(1,3) becomes [A,C,D] and then [A,C,D,B].
        synchronized (mLock) {
            E remove = super.remove(fromPosition);
            super.add(toPosition, remove);
        }
        if (mObservable.isChanged()) {
            mObservable.notifyItemMoved(fromPosition, toPosition);
        }
    }

    @Override
    public void registerObserver(DataObserver observer) {
        mObservable.registerObserver(observer);
    }

    @Override
    public void unregisterObserver(DataObserver observer) {
        mObservable.unregisterObserver(observer);
    }

    @Override
    public void unregisterAll() {
        mObservable.unregisterAll();
    }

    /**
     * Returns whether modifications of this list notify the registered observers.
     *
     * @return true if modifications notify the observers, false otherwise.
     */
    public boolean hasChanged() {
        return mObservable.isChanged();
    }

    /**
     * Sets whether modifications of this list notify the registered observers.
     *
     * @param changed true if modifications should notify the observers.
     */
    public void setChanged(boolean changed) {
        mObservable.setChanged(changed);
    }

    public boolean hasObservers(){
        return mObservable.hasRegisteredObservers();
    }

    /**
     * Unlike the mutators, the notify methods below ignore the changed flag and always reach the
     * observers.
     */
    @Override
    public void notifyChanged() {
        mObservable.notifyObserversChanged();
    }

    @Override
    public void notifyItemRangeChanged(E item) {
        // Finds the item's position, including through the TypedEntry fallback; nothing is sent
        // when it is absent.
        int index = indexOf(item);
        if (index != -1) {
            mObservable.notifyItemRangeChanged(index, 1);
        }
    }

    @Override
    public void notifyItemRangeChanged(int positionStart, int itemCount) {
        mObservable.notifyItemRangeChanged(positionStart, itemCount);
    }

    /**
     * Not part of ObservableList; the payload reaches onItemRangeChangedWithPayload unchanged.
     */
    public void notifyItemRangeChanged(int positionStart, int itemCount, Object payload) {
        mObservable.notifyItemRangeChangedWithPayload(positionStart, itemCount, payload);
    }

    @Override
    public void notifyItemRangeInserted(int positionStart, int itemCount) {
        mObservable.notifyItemRangeInserted(positionStart, itemCount);
    }

    @Override
    public void notifyItemRangeRemoved(int positionStart, int itemCount) {
        mObservable.notifyItemRangeRemoved(positionStart, itemCount);
    }

    @Override
    public void notifyItemMoved(int fromPosition, int toPosition) {
        mObservable.notifyItemMoved(fromPosition, toPosition);
    }
}
