/*
 * Adapts DataObserver so that every range callback, whatever its positions, counts or payload, is
 * reduced to a single onChanged call; subclasses implement only onChanged and treat any change as
 * a full refresh.
 */
package cn.gardero.hradapter.model;

/**
 * Abstract class for {@link DataObserver}
 */
public abstract class AbstractDataObserver implements DataObserver {

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        onChanged();
    }

    @Override
    public void onItemRangeChangedWithPayload(int positionStart, int itemCount, Object payload) {
        onChanged();
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        onChanged();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        onChanged();
    }

    @Override
    public void onItemRangeChangedWithType(int fromPosition, int toPosition, int itemCount) {
        onChanged();
    }

    /**
     * Redeclared abstract so every concrete subclass must supply it.
     */
    @Override
    public abstract void onChanged();
}
