package cn.gardero.hradapter.model;

/**
 * Interface definition for a callback to receive item data changed events
 */
public interface DataObserver {

    /**
     * This method is called when the entire data list has changed.
     */
    void onChanged();

    /**
     * This method is called when items are changed in the data list
     *
     * @param positionStart the starting position of the range that changed
     * @param itemCount     the count of ranged count that changed
     */
    void onItemRangeChanged(int positionStart, int itemCount);


    /**
     * This method is called when items with payload are changed in the data set.
     *
     * @param positionStart the starting position of the range that changed
     * @param itemCount     the count of ranged count that changed
     * @param payload       an Object representing a change payload, may be null
     */
    void onItemRangeChangedWithPayload(int positionStart, int itemCount, Object payload);

    /**
     * This method is called when items are inserted to the data list
     *
     * @param positionStart the starting position of the range that inserted
     * @param itemCount     the count of ranged count that inserted
     */
    void onItemRangeInserted(int positionStart, int itemCount);

    /**
     * This method is called when items are removed from the data list
     *
     * @param positionStart the starting position of the range that removed
     * @param itemCount     the count of ranged count that removed
     */
    void onItemRangeRemoved(int positionStart, int itemCount);

    /**
     * This method is called when items are moved in the data list
     *
     * @param fromPosition the position the items moved from
     * @param toPosition   the position the items moved to
     * @param itemCount    the count of moved items
     */
    void onItemRangeChangedWithType(int fromPosition, int toPosition, int itemCount);
}
