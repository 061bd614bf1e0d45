/*
 * Wraps a value with an int item type and defines equality on the pair, which the observable lists
 * use as a lookup fallback. Static helpers build single items or lists of items, either with
 * DEFAULT_TYPE or with a given type.
 */
package cn.gardero.hradapter.model;

import java.util.ArrayList;
import java.util.List;

public final class TypedItem<T> implements TypedEntry<T> {

    /**
     * Type given to items built without an explicit type.
     */
    public static final int DEFAULT_TYPE = 0;

    private T entry;

    private int itemType;

    public TypedItem(T entry) {
        this.entry = entry;
        this.itemType = DEFAULT_TYPE;
    }

    public TypedItem(T entry, int type) {
        this.entry = entry;
        this.itemType = type;
    }

    @Override
    public T getEntry() {
        return entry;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TypedEntry)) {
            return false;
        }
        // Compares against any TypedEntry implementation, not just TypedItem, by type and entry.
        return TypedItem.areItemsEqual(this, (TypedEntry) o);
    }

    @Override
    public int hashCode() {
        // Mirrors areItemsEqual so equal items hash alike; e.g. entry hash 5 and type 2 give 31 *
        // 5 + 2 = 157.
        int result = entry != null ? entry.hashCode() : 0;
        result = 31 * result + itemType;
        return result;
    }

    public static boolean areItemsEqual(TypedEntry o1, TypedEntry o2) {
        // The same reference, including two nulls, counts as equal before any null check.
        if (o1 == o2) {
            return true;
        }
        if (o1 == null || o2 == null || o1.getItemType() != o2.getItemType()) {
            return false;
        }

        // Types already match here; a null entry equals only another null entry.
        return o1.getEntry() != null ? o1.getEntry().equals(o2.getEntry()) : o2.getEntry() == null;
    }

    public static <T> TypedItem<T> wrap(T element) {
        // A null element yields null, not an item holding null.
        if (element == null) {
            return null;
        }
        return new TypedItem<>(element);
    }

    public static <T> TypedItem<T> wrapWithType(T element, int type) {
        if (element == null) {
            return null;
        }
        return new TypedItem<>(element, type);
    }

    public static <T> List<TypedItem<T>> wrapList(List<T> list) {
        List<TypedItem<T>> result = new ArrayList<>();
        // Null or empty input gives a new empty list; null elements inside a non-empty list are
        // still wrapped, unlike in wrap.
        if (list == null || list.isEmpty()) {
            return result;
        }

        for (T element : list) {
            result.add(new TypedItem<>(element));
        }
        return result;
    }

    /**
     * Every element gets the same type; null elements are wrapped as well.
     */
    public static <T> List<TypedItem<T>> wrapListWithType(List<T> list, int type) {
        List<TypedItem<T>> result = new ArrayList<>();
        if (list == null || list.isEmpty()) {
            return result;
        }

        for (T element : list) {
            result.add(new TypedItem<>(element, type));
        }
        return result;
    }

    /**
     * Same as {@link #wrapList(List)}, typed as a list of {@link TypedEntry}.
     */
    public static <T> List<TypedEntry> wrapAsItems(List<T> list) {
        List<TypedEntry> result = new ArrayList<>();
        if (list == null || list.isEmpty()) {
            return result;
        }
        for (T element : list) {
            result.add(new TypedItem<>(element));
        }
        return result;
    }

    /**
     * Same as {@link #wrapListWithType(List, int)}, typed as a list of {@link TypedEntry}.
     */
    public static <T> List<TypedEntry> wrapAsItemsWithType(List<T> list, int type) {
        List<TypedEntry> result = new ArrayList<>();
        if (list == null || list.isEmpty()) {
            return result;
        }
        for (T element : list) {
            result.add(new TypedItem<>(element, type));
        }
        return result;
    }
}
