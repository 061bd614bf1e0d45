/*
 * Extends Android's Observable to fan list events out to DataObservers and carries a changed flag
 * that the lists consult before sending automatic events. Each notify method walks the registered
 * observers from last to first and calls one DataObserver callback on each. The flag itself is
 * never checked here, so callers decide whether to notify.
 */
package cn.gardero.hradapter.model;

import android.database.Observable;

/**
 * Observable for data list.
 */
public class DataObservable extends Observable<DataObserver> {

    /**
     * Starts false; both list classes set it true in their constructors and check it before each
     * automatic notification.
     */
    private boolean changed = false;

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    /**
     * mObservers is the list kept by android.database.Observable, whose registerObserver refuses
     * null and duplicate observers with an exception.
     */
    public boolean hasRegisteredObservers() {
        return !mObservers.isEmpty();
    }

    /**
     * Invokes {@link DataObserver#onChanged()} on each observer.
     * Called when the contents of the data list has changed. The recipient
     * should reexamine the data list completely.
     */
    public void notifyObserversChanged() {
        // Iterating backwards lets an observer unregister itself inside its callback without the
        // loop skipping the observer before it or running past the end.
        for (int i = mObservers.size() - 1; i >= 0; i--) {
            mObservers.get(i).onChanged();
        }
    }

    /**
     * Invokes {@link DataObserver#onItemRangeChangedWithPayload(int, int, Object)} on each observer
     * with a null payload.
     * Called when the a contiguous range of data list has changed. The recipient
     * should reexamine the items in the specified range.
     *
     * @param positionStart the starting position of the changed range of data list.
     * @param itemCount     the number of items in the changed range.
     */
    public void notifyItemRangeChanged(int positionStart, int itemCount) {
        // Routes through the payload variant, so this class never calls onItemRangeChanged(int,
        // int) on observers.
        notifyItemRangeChangedWithPayload(positionStart, itemCount, null);
    }

    /**
     * Invokes {@link DataObserver#onItemRangeChangedWithPayload(int, int, Object)} on each observer.
     * Called when the a contiguous range of data list has changed. The recipient
     * should reexamine the items in the specified range.
     *
     * @param positionStart the starting position of the changed range of data list.
     * @param itemCount     the number of items in the changed range.
     * @param payload       an Object representing a change payload
     */
    public void notifyItemRangeChangedWithPayload(int positionStart, int itemCount, Object payload) {
        for (int i = mObservers.size() - 1; i >= 0; i--) {
            mObservers.get(i).onItemRangeChangedWithPayload(positionStart, itemCount, payload);
        }
    }

    /**
     * Invokes {@link DataObserver#onItemRangeInserted(int, int)} on each observer.
     * Called when the a contiguous range of data list has been inserted. The recipient
     * should reexamine the items in the specified range.
     *
     * @param positionStart the starting position of the inserted range of data.
     * @param itemCount     the number of items in the inserted range.
     */
    public void notifyItemRangeInserted(int positionStart, int itemCount) {
        // Positions and counts are passed through as given; no range check is made here.
        for (int i = mObservers.size() - 1; i >= 0; i--) {
            mObservers.get(i).onItemRangeInserted(positionStart, itemCount);
        }
    }

    /**
     * Invokes {@link DataObserver#onItemRangeRemoved(int, int)} on each observer.
     * Called when the a contiguous range of data list has been removed. The recipient
     * should reexamine the items in the specified range.
     *
     * @param positionStart the starting position of the removed range of data list.
     * @param itemCount     the number of items in the removed range.
     */
    public void notifyItemRangeRemoved(int positionStart, int itemCount) {
        for (int i = mObservers.size() - 1; i >= 0; i--) {
            mObservers.get(i).onItemRangeRemoved(positionStart, itemCount);
        }
    }

    /**
     * Invokes {@link DataObserver#onItemRangeChangedWithType(int, int, int)} on each observer
     * with an item count of 1.
     * Called when an item of the data list has been moved.
     *
     * @param fromPosition the position of the item move from.
     * @param toPosition   the position of the item move to.
     */
    public void notifyItemMoved(int fromPosition, int toPosition) {
        // A move always reports a single item: from 3 to 5 becomes onItemRangeChangedWithType(3,
        // 5, 1).
        for (int i = mObservers.size() - 1; i >= 0; i--) {
            mObservers.get(i).onItemRangeChangedWithType(fromPosition, toPosition, 1);
        }
    }
}
