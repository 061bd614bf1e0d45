/*
 * Declares a List that also keeps DataObservers and lets callers move items, replace all contents
 * and raise change events by hand. The two implementations here route every such call to a
 * DataObservable. They also notify on their own after each mutation while their changed flag is
 * set.
 */
package cn.gardero.hradapter.model;

import java.util.Collection;
import java.util.List;

/**
 * 可被观察的数据列表，数据的改动会通知注册的 {@link DataObserver}
 */
public interface ObservableList<E> extends List<E> {

    /**
     * In both implementations position 0 is pinned: a move from or to 0, to the same position, or
     * outside the list does nothing.
     */
    void move(int fromPosition, int toPosition);

    /**
     * Replaces the contents in one step; the implementations treat null as empty and send one
     * full-change event.
     */
    void setAll(Collection<? extends E> collection);

    /**
     * Notify any registered observers that the specified item has changed.
     */
    void notifyItemRangeChanged(E item);

    /**
     * Notify any registered observers that the data set has changed.
     * <p>
     * There are two different classes of data change events, item changes and structural changes.
     * Item changes are when a single item has its data updated but no positional changes have
     * occurred. Structural changes are when items are inserted, removed or moved within the
     * data set.
     * <p>
     * This event does not specify what about the data set has changed, forcing
     * any observers to assume that all existing items and structure may no longer be valid.
     * <p>
     * Use this when the entire data set has changed.
     */
    void notifyChanged();

    /**
     * @param positionStart the starting index of the range that changed
     * @param itemCount     the count of ranged count that changed
     */
    void notifyItemRangeChanged(int positionStart, int itemCount);

    /**
     * Notify any registered observers that the item at <code>fromPosition</code>
     * has been moved to <code>toPosition</code>.
     *
     * @param fromPosition the position the item moved from
     * @param toPosition   the position the item moved to
     */
    void notifyItemMoved(int fromPosition, int toPosition);

    /**
     * Notify any registered observers that the currently reflected <code>itemCount</code>
     * items starting at <code>positionStart</code> have been newly inserted. The items
     * previously located at <code>positionStart</code> and beyond can now be found starting
     * at position <code>positionStart + itemCount</code>.
     * <p/>
     * This is a structural change event.
     *
     * @param positionStart the starting index of the range that changed
     * @param itemCount     the count of ranged count that changed
     */
    void notifyItemRangeInserted(int positionStart, int itemCount);

    /**
     * Notify any registered observers that the <code>itemCount</code> items starting
     * at <code>positionStart</code> have been removed.
     * <p/>
     * This is a structural change event.
     *
     * @param positionStart the starting index of the range that changed
     * @param itemCount     the count of ranged count that changed
     */
    void notifyItemRangeRemoved(int positionStart, int itemCount);

    /**
     * Observers are kept by a DataObservable, whose Android base class rejects null and
     * already-registered observers.
     */
    void registerObserver(DataObserver observer);

    /**
     * Unregistering an observer that was never registered throws from the Android base class.
     */
    void unregisterObserver(DataObserver observer);

    /**
     * Removes every observer; later changes reach no one until another observer registers.
     */
    void unregisterAll();
}
