/*
 * Wraps any List so that each mutation reports itself to a single ChangeListener in the
 * index-based style of a RecyclerView adapter: insertions, removals, moves and in-place changes,
 * or onCleared when the affected positions are not tracked. Mutators and snapshot hold a private
 * lock, while plain reads such as get, size and indexOf go straight to the wrapped list without
 * it. iterator and listIterator() return wrappers that lock each call and report removals, adds
 * and sets. listIterator(int) and subList expose the wrapped list directly, so changes made
 * through them are neither locked nor reported.
 */
package cn.gardero.im.core.entity;

import android.os.Build;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.function.Consumer;

/**
 * 此对象不允许添加 null元素
 */

public class ObservableList<T> implements List<T> {
    /**
     * Serialises mutations and snapshots. add, remove and move call the listener while this lock
     * is held, but clear, removeAll, retainAll and set call it after releasing the lock.
     */
    private final Object lock = new Object();
    /**
     * Holds at most one listener; while it is null, changes go unreported.
     */
    private ChangeListener<T> listener = null;
    /**
     * Subclasses access it directly, and such access bypasses both the lock and the notifications.
     */
    protected List<T> wrapped = null;

    public ObservableList(List<T> wrapped) {
        this.wrapped = wrapped;
        // A null list is rejected at once with NullPointerException rather than on first use.
        if (this.wrapped == null) {
            throw new NullPointerException("Init argument 'wrapped' is null!");
        }
    }

    public ChangeListener<T> getListener() {
        return listener;
    }

    public void setListener(ChangeListener<T> listener) {
        this.listener = listener;
    }

    public List<T> getWrapped() {
        return wrapped;
    }

    @Override
    public int size() {
        return wrapped.size();
    }

    @Override
    public boolean isEmpty() {
        return wrapped.isEmpty();
    }

    @Override
    public boolean contains(Object object) {
        return wrapped.contains(object);
    }

    @Override
    public Iterator<T> iterator() {
        return new SyncIterator(wrapped.iterator());
    }

    @Override
    public ListIterator<T> listIterator() {
        return new SyncListIterator(wrapped.listIterator());
    }

    @Override
    public ListIterator<T> listIterator(int location) {
        // Unlike listIterator(), this iterator is not wrapped, so edits through it are neither
        // locked nor reported.
        return wrapped.listIterator(location);
    }

    @Override
    public Object[] toArray() {
        return wrapped.toArray();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T[] toArray(T[] array) {
        return wrapped.toArray(array);
    }

    @Override
    public void add(int index, T element) {
        // Null elements and indexes outside 0..size are ignored silently instead of throwing.
        if (element == null) {
            return;
        }
        synchronized (lock) {
            if (index < 0 || index > wrapped.size()) {
                return;
            }
            wrapped.add(index, element);
            notifyInserted(index);
        }
    }

    @Override
    public boolean add(T element) {
        if (element == null) {
            return false;
        }
        synchronized (lock) {
            // The index reported is the old size, which is where the element lands.
            int index = size();
            boolean ret = wrapped.add(element);
            if (ret) {
                notifyInserted(index);
            }
            return ret;
        }
    }

    @Override
    public T remove(int location) {
        synchronized (lock) {
            // An out-of-range location returns null instead of throwing.
            if (location >= size() || location < 0) {
                return null;
            }
            T ret = wrapped.remove(location);
            notifyRemoved(location);
            return ret;
        }
    }

    @Override
    public boolean remove(Object object) {
        synchronized (lock) {
            // The index is taken before removal, so the listener hears where the element was.
            int index = indexOf(object);
            boolean ret = false;
            if (wrapped.remove(object)) {
                notifyRemoved(index);
                ret = true;
            } else if (index != -1) {
                ret = remove(index) != null;
            }
            return ret;
        }
    }

    public boolean moveElement(int originalRow, int newRow) {
        if (originalRow == newRow) {
            return false;
        }
        synchronized (lock) {
            // Example: moving 0 to 2 in [a, b, c] removes a to give [b, c], inserts it at 2 to
            // give [b, c, a], and reports onMoved(0, 2, 1).
            if (originalRow >= 0 && originalRow < wrapped.size() && newRow >= 0 && newRow < wrapped.size()) {
                T object = wrapped.remove(originalRow);
                if (object == null) {
                    return false;
                }
                wrapped.add(newRow, object);
                notifyMoved(originalRow, newRow, 1);
            } else {
                return false;
            }
            return true;
        }
    }

    public boolean moveElementTo(T element, int index) {
        // An element not in the list gives index -1, so the move fails and returns false.
        return moveElement(indexOf(element), index);
    }

    @Override
    public boolean containsAll(Collection<?> collection) {
        return wrapped.containsAll(collection);
    }

    @Override
    public boolean addAll(Collection<? extends T> collection) {
        if (collection == null) {
            return false;
        }
        synchronized (lock) {
            // The new elements occupy positions from the old size onward, and one onInserted
            // covers the whole batch.
            int index = size();
            boolean ret = wrapped.addAll(collection);
            if (ret) {
                notifyInsertedAll(collection, index);
            }
            return ret;
        }
    }

    @Override
    public boolean addAll(int index, Collection<? extends T> collection) {
        if (collection == null) {
            return false;
        }
        synchronized (lock) {
            // The index is not checked here; a bad index is left to the wrapped list to reject.
            boolean ret = wrapped.addAll(index, collection);
            if (ret) {
                notifyInsertedAll(collection, index);
            }
            return ret;
        }
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        boolean ret = false;
        synchronized (lock) {
            ret = wrapped.removeAll(collection);
        }
        if (ret) {
            // The removed positions are not tracked, so a full onCleared is sent after the lock is
            // released.
            notifyCleared();
        }
        return ret;
    }

    @Override
    public boolean retainAll(Collection<?> collection) {
        boolean ret = false;
        synchronized (lock) {
            ret = wrapped.retainAll(collection);
        }
        if (ret) {
            notifyCleared();
        }
        return ret;
    }

    @Override
    public void clear() {
        synchronized (lock) {
            wrapped.clear();
        }
        notifyCleared();
    }

    @Override
    public boolean equals(Object object) {
        return wrapped.equals(object);
    }

    @Override
    public int hashCode() {
        return wrapped.hashCode();
    }

    @Override
    public T get(int location) {
        return wrapped.get(location);
    }

    @Override
    public T set(int location, T object) {
        T ret = null;
        synchronized (lock) {
            // An out-of-range location returns null and sends nothing; otherwise the change is
            // reported after the lock is released.
            if (location >= size() || location < 0) {
                return null;
            }
            ret = wrapped.set(location, object);
        }
        notifySetAt(location);
        return ret;
    }

    @Override
    public int indexOf(Object object) {
        return wrapped.indexOf(object);
    }

    @Override
    public int lastIndexOf(Object object) {
        return wrapped.lastIndexOf(object);
    }

    @Override
    public List<T> subList(int start, int end) {
        // A live view of the wrapped list; changes made through it bypass both the lock and the
        // listener.
        return wrapped.subList(start, end);
    }

    public List<T> asUnmodifiable() {
        // A read-only copy, not a view, so later changes to this list do not show in it.
        return Collections.unmodifiableList(snapshot());
    }

    public List<T> snapshot() {
        synchronized (lock) {
            // Copied under the lock, so the copy never reflects a mutation that is only half done.
            return new ArrayList<>(wrapped);
        }
    }

    //
    //------------------------------------处理变化通知类方法---------------------------------------
    //

    protected void notifyRemoved(int index) {
        notifyRemovedRange(index, 1);
    }

    protected void notifyRemovedRange(int index, int size) {
        if (listener != null) {
            listener.onRemoved(this, index, size);
        }
    }

    protected void notifyInserted(int index) {
        if (listener != null) {
            listener.onInserted(this, index, 1);
        }
    }

    protected void notifyInsertedAll(Collection<? extends T> collection, int index) {
        if (listener != null) {
            // Reports the collection's size as the count, starting at the index where the first
            // new element went.
            listener.onInserted(this, index, collection.size());
        }
    }

    public void notifyCleared() {
        if (listener != null) {
            listener.onCleared(this);
        }
    }

    public void notifyElementChanged(T element) {
        if (element != null) {
            // Located with indexOf, so the first equal element is the one reported; an element
            // that is not present reports nothing.
            int index = indexOf(element);
            if (index >= 0) {
                notifyChanged(index, 1);
            }
        }
    }

    public void notifySetAt(int location) {
        // Negative locations, such as an indexOf miss, are ignored.
        if (location >= 0) {
            notifyChanged(location, 1);
        }
    }

    protected void notifyChanged(int index, int size) {
        if (listener != null) {
            listener.onSet(this, index, size);
        }
    }

    protected void notifyMoved(int originalRow, int newRow, int size) {
        if (listener != null) {
            listener.onMoved(this, originalRow, newRow, size);
        }
    }

    //
    //----------------------------------------内部类-----------------------------------------------
    //

    /**
     * 监听回调类
     *
     * @param <T> 元素类型
     */
    public interface ChangeListener<T> {

        //参考 RecyclerView.Adapter.notifyItemRemoved(int index)
        void onRemoved(ObservableList<T> list, int index, int size);

        //参考 RecyclerView.Adapter.notifyItemInserted(int index)
        void onInserted(ObservableList<T> list, int index, int size);

        /**
         * Sent when the positions of a change are not tracked: clear, removeAll, retainAll and a
         * conversation resort.
         */
        void onCleared(ObservableList<T> list);

        /**
         * index and size describe elements replaced or updated in place; every call in this class
         * passes a size of 1.
         */
        void onSet(ObservableList<T> list, int index, int size);

        /**
         * originalRow is the element's position before the move and newRow its position after it.
         */
        void onMoved(ObservableList<T> list, int originalRow, int newRow, int size);
    }

    /**
     * Each call takes the lock separately; the lock is not held across a whole iteration.
     */
    private class SyncIterator implements Iterator<T> {
        /**
         * The element returned last, which remove uses to find its position.
         */
        T last = null;
        Iterator<T> delegate;

        public SyncIterator(Iterator<T> delegate) {
            this.delegate = delegate;
        }

        @Override
        public boolean hasNext() {
            synchronized (lock) {
                return delegate.hasNext();
            }
        }

        @Override
        public T next() {
            synchronized (lock) {
                last = delegate.next();
                return last;
            }
        }

        @Override
        public void remove() {
            synchronized (lock) {
                // The index is looked up with equals before removal, so with duplicates the first
                // equal element's position is reported.
                int index = indexOf(last);
                delegate.remove();
                if (index >= 0) {
                    notifyRemoved(index);
                }
            }
        }

        @Override
        public void forEachRemaining(@NonNull Consumer<? super T> action) {
            synchronized (lock) {
                // Iterator.forEachRemaining is a default method only from API level 24; below that
                // level the call returns without visiting any element.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    delegate.forEachRemaining(action);
                }
            }
        }
    }

    private class SyncListIterator extends SyncIterator implements ListIterator<T> {
        ListIterator<T> listDelegate;

        public SyncListIterator(ListIterator<T> delegate) {
            super(delegate);
            listDelegate = delegate;
        }

        @Override
        public boolean hasPrevious() {
            synchronized (lock) {
                return listDelegate.hasPrevious();
            }
        }

        @Override
        public int nextIndex() {
            synchronized (lock) {
                return listDelegate.nextIndex();
            }
        }

        @Override
        public int previousIndex() {
            synchronized (lock) {
                return listDelegate.previousIndex();
            }
        }

        @Override
        public T previous() {
            synchronized (lock) {
                last = listDelegate.previous();
                return last;
            }
        }

        @Override
        public void set(T t) {
            synchronized (lock) {
                listDelegate.set(t);
                // Reported by looking the new value up with indexOf, not by the cursor position.
                notifyElementChanged(t);
            }
        }

        @Override
        public void add(T t) {
            synchronized (lock) {
                // The next index before the add is where the new element lands.
                int index = listDelegate.nextIndex();
                listDelegate.add(t);
                notifyInserted(index);
            }
        }
    }
}
