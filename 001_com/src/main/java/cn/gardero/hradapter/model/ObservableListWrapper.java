/*
 * Gives any List the same observable behaviour as AdapterList, by delegation instead of
 * inheritance. Mutators lock, change the backing list and then, if the changed flag is set, notify
 * a private DataObservable; lookups add the same TypedEntry fallback. Iterators returned by
 * iterator() and listIterator() report removals, inserts and replacements as they happen.
 * listIterator(int), subList and the arrays hand out the backing list's own views and copies, with
 * no events.
 */
package cn.gardero.hradapter.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * 被观察的 List
 */
public class ObservableListWrapper<E> implements ObservableList<E>, List<E> {

    private final Object lock = new Object();

    /**
     * Held by reference, not copied: changes made directly on the list passed to the constructor
     * bypass the lock and send no events.
     */
    private List<E> list;

    /**
     * Private with no getter, so outside code reaches it only through the register and notify
     * methods below.
     */
    private final DataObservable observable;

    public ObservableListWrapper() {
        this.list = new ArrayList<>();
        observable = new DataObservable();
        observable.setChanged(true);
    }

    /**
     * The caller's list becomes the backing store as is; its existing elements are not announced,
     * and it must not be null because every method dereferences it.
     */
    public ObservableListWrapper(List<E> list) {
        this.list = list;
        observable = new DataObservable();
        observable.setChanged(true);
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public boolean isEmpty() {
        return list.isEmpty();
    }

    @Override
    public void clear() {
        // Only the backing mutation is under the lock; observers are called after it is released.
        synchronized (lock) {
            list.clear();
        }
        if (observable.isChanged()) {
            observable.notifyObserversChanged();
        }
    }

    @Override
    public boolean contains(Object o) {
        boolean contains = list.contains(o);
        // Falls back to TypedItem.areItemsEqual, so a TypedEntry matches an element with the same
        // item type and an equal entry even when the backing list's equals check fails.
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
        int indexOf = list.indexOf(o);
        // Same TypedEntry fallback, first match from the front.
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
        int lastIndexOf = list.lastIndexOf(o);
        if (lastIndexOf == -1 && (o instanceof TypedEntry)) {// 重写lastIndexOf添加typed item 包含实体
            // Walks from the end so the last matching TypedEntry is returned.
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
        // Out-of-range and negative indexes yield null rather than an exception.
        if (index < size() && index >= 0) {
            return list.get(index);
        }
        return null;
    }

    @Override
    public E set(int index, E element) {
        // A replacement is reported as a one-item change with a null payload; invalid indexes
        // change nothing and return null.
        if (index < size() && index >= 0) {
            E e;
            synchronized (lock) {
                e = list.set(index, element);
            }
            if (observable.isChanged()) {
                observable.notifyItemRangeChanged(index, 1);
            }
            return e;
        }
        return null;
    }

    @Override
    public boolean add(E e) {
        // Null is refused with false, so add never passes null to the backing list.
        if (e == null) {
            return false;
        }
        boolean result;
        synchronized (lock) {
            result = list.add(e);
        }
        if (result && observable.isChanged()) {
            // The appended element is last, so with 4 items before the add the insert is reported
            // at 4, count 1.
            observable.notifyItemRangeInserted(size() - 1, 1);
        }
        return result;
    }

    @Override
    public void add(int index, E element) {
        if (element == null) {
            return;
        }
        synchronized (lock) {
            list.add(index, element);
        }
        if (observable.isChanged()) {
            observable.notifyItemRangeInserted(index, 1);
        }
    }

    @Override
    public E remove(int index) {
        if (index < size() && index >= 0) {
            E element;
            synchronized (lock) {
                element = list.remove(index);
            }
            if (observable.isChanged()) {
                observable.notifyItemRangeRemoved(index, 1);
            }
            return element;
        }
        return null;
    }

    @Override
    public boolean remove(Object o) {
        // Looked up first because the removal event needs the old position, which is lost once the
        // element is gone.
        int index = indexOf(o);
        boolean result;
        synchronized (lock) {
            result = list.remove(o);
        }
        if (result && observable.isChanged()) {
            observable.notifyItemRangeRemoved(index, 1);
            return true;
        }
        // The backing list matched by equals only; a hit from the TypedEntry fallback is removed
        // by position, and remove(int) sends its own event.
        if (!result && index != -1) {
            // 如果 item 是一个 TypedEntry<T>，如果也返回 true
            remove(index);
            return true;
        }
        return result;
    }

    @Override
    public void setAll(Collection<? extends E> collection) {
        synchronized (lock) {
            // Goes straight to the backing list so clear and addAll produce no partial events; one
            // full-change event follows.
            list.clear();
            if (collection != null) {
                list.addAll(collection);
            }
        }
        if (observable.isChanged()) {
            observable.notifyObserversChanged();
        }
    }

    @Override
    public boolean addAll(Collection<? extends E> collection) {
        if (collection == null) {
            return false;
        }
        // Read before adding because the old size is where the new range begins, e.g. 5 items plus
        // 2 gives an insert at 5, count 2; from an empty list a full change is sent instead.
        final int sizeBeforeAdd = size();
        boolean result;
        synchronized (lock) {
            result = list.addAll(collection);
        }
        if (result && observable.isChanged()) {
            if (sizeBeforeAdd == 0) {
                observable.notifyObserversChanged();
            } else {
                observable.notifyItemRangeInserted(sizeBeforeAdd, collection.size());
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
        synchronized (lock) {
            // The inserted range starts at index and spans collection.size() elements; an invalid
            // index throws from the backing list before any event.
            result = list.addAll(index, collection);
        }
        if (result && observable.isChanged()) {
            observable.notifyItemRangeInserted(index, collection.size());
        }
        return result;
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        boolean result;
        synchronized (lock) {
            // Removals may be scattered, so any change is reported as a full refresh; retainAll
            // does the same.
            result = list.removeAll(collection);
        }
        if (result && observable.isChanged()) {
            observable.notifyObserversChanged();
        }
        return result;
    }

    @Override
    public boolean retainAll(Collection<?> collection) {
        boolean result;
        synchronized (lock) {
            result = list.retainAll(collection);
        }
        if (result && observable.isChanged()) {
            observable.notifyObserversChanged();
        }
        return result;
    }

    @Override
    public void move(int fromPosition, int toPosition) {
        // position 0 is never moved
        if (fromPosition == toPosition || fromPosition == 0 || fromPosition >= list.size()
                || toPosition == 0 || toPosition >= list.size()) {
            return;
        }
        // Remove-then-insert puts the element exactly at toPosition: [A,B,C] with move(2,1) gives
        // [A,B] and then [A,C,B].
        synchronized (lock) {
            E remove = list.remove(fromPosition);
            list.add(toPosition, remove);
        }
        if (observable.isChanged()) {
            observable.notifyItemMoved(fromPosition, toPosition);
        }
    }

    @Override
    public Iterator<E> iterator() {
        final Iterator<E> delegate = list.iterator();
        return new Iterator<E>() {
            // Most recent element returned by next, kept so remove can find its position.
            E last = null;

            @Override
            public boolean hasNext() {
                return delegate.hasNext();
            }

            @Override
            public E next() {
                last = delegate.next();
                return last;
            }

            @Override
            public void remove() {
                // The index is found before the delegate removes the element; the event is sent
                // even when the changed flag is off.
                int index = ObservableListWrapper.this.indexOf(last);
                delegate.remove();
                if (index >= 0) {
                    ObservableListWrapper.this.notifyItemRangeRemoved(index, 1);
                }
            }
        };
    }

    @Override
    public ListIterator<E> listIterator() {
        final ListIterator<E> delegate = list.listIterator();
        return new ListIterator<E>() {
            @Override
            public void add(E item) {
                delegate.add(item);
                // After the delegate inserts, previousIndex is the new element's position, e.g.
                // adding with the cursor at 2 reports an insert at 2, count 1.
                ObservableListWrapper.this.notifyItemRangeInserted(delegate.previousIndex(), 1);
            }

            @Override
            public boolean hasNext() {
                return delegate.hasNext();
            }

            @Override
            public boolean hasPrevious() {
                return delegate.hasPrevious();
            }

            @Override
            public E next() {
                return delegate.next();
            }

            @Override
            public int nextIndex() {
                return delegate.nextIndex();
            }

            @Override
            public E previous() {
                return delegate.previous();
            }

            @Override
            public int previousIndex() {
                return delegate.previousIndex();
            }

            @Override
            public void remove() {
                delegate.remove();
                // After a removal the cursor sits where the removed element was, so nextIndex
                // gives its old position.
                ObservableListWrapper.this.notifyItemRangeRemoved(delegate.nextIndex(), 1);
            }

            @Override
            public void set(E item) {
                delegate.set(item);
                // Reported through notifyItemRangeChanged(E), which looks the new item up with
                // indexOf and sends nothing if it cannot be found.
                ObservableListWrapper.this.notifyItemRangeChanged(item);
            }
        };
    }

    @Override
    public ListIterator<E> listIterator(int i) {
        // Returned unwrapped, so changes made through this iterator send no events.
        return list.listIterator(i);
    }

    @Override
    public Object[] toArray() {
        return list.toArray();
    }

    @Override
    public <T> T[] toArray(T[] a) {
        return list.toArray(a);
    }

    @Override
    public boolean containsAll(Collection<?> collection) {
        return list.containsAll(collection);
    }

    @Override
    public List<E> subList(int start, int end) {
        // A view of the backing list; writes through it change this list without notifying
        // observers.
        return list.subList(start, end);
    }

    @Override
    public void registerObserver(DataObserver observer) {
        observable.registerObserver(observer);
    }

    @Override
    public void unregisterObserver(DataObserver observer) {
        observable.unregisterObserver(observer);
    }

    @Override
    public void unregisterAll() {
        observable.unregisterAll();
    }

    /**
     * Reads the flag that gates the automatic events of the mutators above.
     */
    public boolean isChanged() {
        return observable.isChanged();
    }

    public void setChanged(boolean changed) {
        observable.setChanged(changed);
    }

    public boolean hasRegisteredObservers() {
        return observable.hasRegisteredObservers();
    }

    /**
     * Explicit notifications ignore the changed flag and always reach the observers.
     */
    @Override
    public void notifyChanged() {
        observable.notifyObserversChanged();
    }

    @Override
    public void notifyItemRangeChanged(E item) {
        int index = indexOf(item);
        if (index != -1) {
            observable.notifyItemRangeChanged(index, 1);
        }
    }

    @Override
    public void notifyItemRangeChanged(int positionStart, int itemCount) {
        observable.notifyItemRangeChanged(positionStart, itemCount);
    }

    public void notifyItemRangeChangedWithPayload(int positionStart, int itemCount, Object payload) {
        observable.notifyItemRangeChangedWithPayload(positionStart, itemCount, payload);
    }

    @Override
    public void notifyItemRangeInserted(int positionStart, int itemCount) {
        observable.notifyItemRangeInserted(positionStart, itemCount);
    }

    @Override
    public void notifyItemRangeRemoved(int positionStart, int itemCount) {
        observable.notifyItemRangeRemoved(positionStart, itemCount);
    }

    @Override
    public void notifyItemMoved(int fromPosition, int toPosition) {
        observable.notifyItemMoved(fromPosition, toPosition);
    }
}
