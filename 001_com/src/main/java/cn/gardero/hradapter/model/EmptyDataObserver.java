/*
 * Implements every DataObserver callback as a no-op, so a subclass overrides only the events it
 * needs, and an instance can be registered where an observer is required but nothing should
 * happen.
 */
package cn.gardero.hradapter.model;

/**
 * Empty Implementation for {@link DataObserver}
 */
public class EmptyDataObserver implements DataObserver {

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {

    }

    @Override
    public void onItemRangeChangedWithType(int fromIndex, int toIndex, int itemCount) {

    }

    @Override
    public void onItemRangeChangedWithPayload(int positionStart, int itemCount, Object payload) {

    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {

    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {

    }

    @Override
    public void onChanged() {

    }
}
