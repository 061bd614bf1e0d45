package cn.gardero.accountsdk.base.util;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public class CollectionUtils {


    /**
     * 判断数组是否为空，为空时 null 和长度为 0 的数组
     */
    public static <T> boolean isArrayEmpty(T[] array) {
        return array == null || array.length == 0;
    }

    /**
     * 判断是否包含可被 null 值
     */
    public static <T> boolean arrayContains(T[] array, T v) {
        for (T e : array) {
            if (e == null) {
                if (v == null) {
                    return true;
                }
            } else {
                if (v != null && e.equals(v)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * 如果入参 list 为 null，返回空 list，否则返回入参 list
     *
     * @return 一定不会返回 null
     */
    public static <T> List<T> nullToEmptyList(List<T> list) {
        return list == null ? Collections.<T>emptyList() : list;
    }

    /**
     * 判断集合是否为空。 会判断null
     *
     * @see java.util.Collection#isEmpty()
     */
    public static boolean isCollectionEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    /**
     * 从现有对象数组构建列表。<br>
     * 注意: 与 {@link java.util.Arrays#asList(Object[])} 不同，该方法返回一个新的对象 (不是原数组的一个视图)，
     * 与原数组的订正无关
     */
    public static <E> List<E> arrayToList(E[] data) {
        ArrayList<E> ret = new ArrayList<E>();
        if (data == null) {
            return ret;
        }

        for (E e : data) {
            ret.add(e);
        }
        return ret;
    }

    /**
     * 如果列表非空，则删除 fromIndex（封闭） 和 toIndex（独占）之间的子列表。
     * This method has no effect if any index is out of range ([0, size]).
     *
     * @param list      列表, 如果为空，则直接返回
     * @param fromIndex low endpoint (inclusive) of the subList
     * @param toIndex   high endpoint (exclusive) of the subList
     */
    public static void removeRange(List<?> list, int fromIndex, int toIndex) {
        if (list == null) {
            return;
        }

        // fromIndex greater than toIndex is not checked here, so subList will throw
        // IllegalArgumentException.
        if (fromIndex < 0 || toIndex > list.size()) {
            return;
        }

        // Clearing the subList view removes the range from the backing list itself.
        list.subList(fromIndex, toIndex).clear();
    }

    /**
     * 删除列表的一部分，并返回删除的部分。
     *
     * @param fromIndex 起始索引，包含该值
     * @param toIndex   结束索引，不包含该值
     * @param target    用于获取被删除的部分
     */
    public static <T> List<T> drainRange(List<T> list, int fromIndex, int toIndex, List<T> target) {
        if (list == null) {
            return target;
        }

        if (fromIndex < 0 || toIndex > list.size()) {
            return target;
        }

        List<T> tail = list.subList(fromIndex, toIndex);
        // The range is copied into target before being cleared, because clearing the view would
        // lose the elements.
        target.addAll(tail);
        tail.clear();
        return target;
    }

    /**
     * 检测空以及是否为 List 子类。<br>
     * 如果是 List 会调用 {@link #getFirst(List)} 方法，详情参考 {@link #getFirst(List)},
     * 否则调用 {@link Collection#iterator()} 来获得第一个元素
     */
    public static <E> E getFirst(Collection<E> list) {
        if (list == null || list.isEmpty()) {
            return null;
        } else if (list instanceof List) {
            return getFirst((List<E>) list);
        }
        return list.iterator().next();
    }

    /**
     * 检测空以及是否为 {@link LinkedList} 的子类。<br>
     * 如果是 {@link LinkedList} 会调用 {@link LinkedList#getFirst()} 方法，否则返回第一个元素
     */
    public static <E> E getFirst(List<E> list) {
        if (list == null || list.isEmpty()) {
            return null;
        } else if (list instanceof LinkedList) {
            return ((LinkedList<E>) list).getFirst();
        }
        return list.get(0);
    }

    /**
     * 检测空以及是否为 {@link LinkedList} 的子类。<br>
     * 如果是 {@link LinkedList} 会调用 {@link LinkedList#getLast()} 方法，否则返回最后一个元素
     */
    public static <E> E getLast(List<E> list) {
        if (list == null || list.isEmpty()) {
            return null;
        } else if (list instanceof LinkedList) {
            return ((LinkedList<E>) list).getLast();
        }
        return list.get(list.size() - 1);
    }

    /**
     * 将缺失的元素添加到列表
     */
    public static <T> int addMissing(List<T> list, List<T> other) {
        if (list == null) {
            return 0;
        }

        if (isCollectionEmpty(other)) {
            return list.size();
        }

        List<T> missing = new ArrayList<T>(other.size());
        for (T t : other) {
            // Checks against list only, not against missing, so an element repeated in other is
            // added more than once.
            if (list.indexOf(t) < 0) {
                missing.add(t);
            }
        }

        list.addAll(missing);
        return list.size();
    }

    /**
     * 合并两个排序的列表 A 和 B，生成一个新的有序列表 C。A 包含所有结果， B 仅仅作为一个来源。
     *
     * @param destList 列表已经排序过。入参 destList 的最终结果包含所有排序的元素
     * @param srcList  列表已经排序过。 如果为空，则直接返回
     * @param cmp      比较器。
     */
    public static <T> void mergeSorted(List<T> destList, List<T> srcList, Comparator<T> cmp) {

        // srcList and destList must be non-null, otherwise this throws NullPointerException. Both
        // must already be sorted by cmp.
        if (srcList.isEmpty()) {
            return;
        }

        int alen = destList.size();
        int blen = srcList.size();

        // Builds the result separately, so destList is only changed once the merge has finished.
        List<T> clist = new ArrayList<T>(alen + blen);

        int i = 0; // 指向 a 的指针
        int j = 0; // 指向 b 的当前指针

        while (true) {
            // Once one side is used up, the rest of the other side is appended unchanged.
            if (i == alen) {
                clist.addAll(clist.size(), srcList.subList(j, blen));
                break;
            }
            if (j == blen) {
                clist.addAll(clist.size(), destList.subList(i, alen));
                break;
            }
            T a = destList.get(i);
            T b = srcList.get(j);
            int cmpRes = cmp.compare(a, b);
            if (cmpRes < 0) {
                clist.add(a);
                i++;
            } else if (cmpRes > 0) {
                clist.add(b);
                j++;
            } else {
                // 相等时保留 b，丢弃 a
                clist.add(b);
                i++;
                j++;
            }
        }

        destList.clear();
        destList.addAll(clist);
    }

    public interface ItemFilter<T> {
        /**
         * 用于判定项是否有效
         *
         * @param item 当前项
         * @return {@code true} 表示有效, {@code false} 表示无效
         */
        boolean matches(T item);
    }

    /**
     * 从列表中删除满足特定条件的项目，
     * 该方法不要求列表支持 iterator.remove() 方法（效率相对较低，仍实现 O(n)）
     *
     * @param list    移除输入列表的匹配项，该参数为 null 时，直接返回0
     * @param removed 包含所有删除实例以供检查。(该参数为null, 则不保存)
     * @param filter  item filter, 为 null 时直接返回0
     * @return 匹配项个数
     */
    public static <T> int removeIf(List<T> list, Collection<T> removed, ItemFilter<T> filter) {
        if (list == null || filter == null) {
            return 0;
        }

        int len = list.size();
        if (len == 0) {
            return 0;
        }

        int i = 0; // 记录合法节点
        ListIterator<T> it1 = list.listIterator();
        // it2 trails it1 and writes each kept value into the next free slot. For example, removing
        // 2 from [1,2,3] leaves [1,3] after the tail is trimmed.
        ListIterator<T> it2 = list.listIterator();
        while (it1.hasNext()) {
            T val = it1.next();
            if (!filter.matches(val)) { // 需要保留配置项
                it2.next();
                it2.set(val); // 等价于 list.set(i, val);
                i++;
            } else if (removed != null) {
                removed.add(val); // 记录删除的配置项
            }
        }

        // 当 i != len 时，移除剩余数据
        if (i != len) {
            list.subList(i, len).clear();
        }
        return len - i; // 删除的项目数
    }

    /**
     * 从列表中删除满足特定条件的项目，
     * 该方法不要求列表支持 iterator.remove() 方法（效率相对较低，仍实现 O(n)）
     *
     * @param list      移除输入列表的匹配项，该参数为 null 时，直接返回0
     * @param predicate 项过滤器, 为 null 时直接返回0
     * @return 匹配项个数
     */
    public static <T> int removeIf(ArrayList<T> list, ItemFilter<T> predicate) {
        return removeIf(list, null, predicate);
    }

    /**
     * 从列表中删除满足要求的配置项目，
     * 通过 iterator.remove() 删除
     *
     * @param list    移除输入列表的匹配项，该参数为NULL，直接返回0
     * @param removed 包含所有删除实例以供检查。（该参数为null，则不保存）
     * @param filter  用于判别列表的过滤器, 为 null 时直接返回0
     * @return 匹配项个数
     */
    public static <T> int removeIf(LinkedList<T> list, Collection<T> removed, ItemFilter<T> filter) {
        if (list == null || filter == null) {
            return 0;
        }

        if (list.isEmpty()) {
            return 0;
        }

        // 记录删除的项目个数
        int count = 0;
        for (Iterator<T> it = list.iterator(); it.hasNext(); ) {
            T val = it.next();
            if (filter.matches(val)) { // 删除配置项
                count++;
                it.remove();
                if (removed != null) {
                    removed.add(val);
                }
            }
        }

        return count;
    }

    /**
     * 从列表中删除满足要求的配置项目，
     * 通过 iterator.remove() 删除
     *
     * @param list      移除输入列表的匹配项，该参数为NULL，直接返回0
     * @param predicate 用于判别列表的过滤器, 为 null 时直接返回0
     * @return 匹配项个数
     */
    public static <T> int removeIf(LinkedList<T> list, ItemFilter<T> predicate) {
        return removeIf(list, null, predicate);
    }

    /**
     * 从列表中删除满足要求的配置项目，
     * 根据列表类型选择对应的删除方式
     *
     * @param list    移除输入列表的匹配项，该参数为NULL，直接返回0
     * @param removed 包含所有删除实例以供检查。（该参数为null，则不保存）
     * @param filter  用于判别列表的过滤器, 为 null 时直接返回0
     * @return 匹配项个数
     */
    public static <T> int removeIf2(List<T> list, Collection<T> removed, ItemFilter<T> filter) {
        // LinkedList gets the iterator-removal version. Other lists get the compact-then-truncate
        // version.
        if (list instanceof LinkedList) {
            return removeIf((LinkedList<T>) list, removed, filter);
        } else {
            return removeIf(list, removed, filter);
        }
    }

    /**
     * 从列表中删除匹配过滤器的项目。
     *
     * @param predicate 用于确定要删除的元素的过滤器
     * @return 删除的项目数
     */
    public static <T> int removeIf2(List<T> list, ItemFilter<T> predicate) {
        return removeIf2(list, null, predicate);
    }

    /**
     * 在列表中找到第一个满足过滤条件的项目
     */
    public static <T> T find(Collection<? extends T> list, ItemFilter<T> predicate) {
        for (T t : list) {
            if (predicate.matches(t)) {
                return t;
            }
        }
        return null;
    }

    /**
     * 从源收集中复制元素到目标收集，如果过滤器匹配。
     * 目标的现有内容不受影响.
     *
     * @param dests     目标集合
     * @param srcs      源代码集合
     * @param predicate 过滤器
     * @return 复制的元素数
     * @throws NullPointerException 如果任何一个集合为 null
     */
    public static <T> int copyIf(Collection<? super T> dests, Collection<? extends T> srcs, ItemFilter<T> predicate) {
        int count = 0;
        for (T t : srcs) {
            if (predicate.matches(t)) {
                dests.add(t);
                count++;
            }
        }
        return count;
    }

    /**
     * 创建一个新的HashMap
     */
    public static <K, V> Map<K, V> newHashMap() {
        return new HashMap<K, V>();
    }

    /**
     * 创建一个新的可同步的HashMap
     */
    public static <K, V> Map<K, V> newSynchronizedHashMap() {
        return Collections.synchronizedMap(new HashMap<K, V>());
    }

    /**
     * 创建一个新的可链接的HashMap
     */
    public static <K, V> Map<K, V> newLinkedHashMap() {
        return new LinkedHashMap<K, V>();
    }

    /**
     * 创建一个新的可同步的LinkedHashMap
     */
    public static <K, V> Map<K, V> newSynchronizedLinkedHashMap() {
        return Collections.synchronizedMap(new LinkedHashMap<K, V>());
    }

    /**
     * 获取map的值, 如果值为null，则返回默认值
     *
     * @param map          源 map, 不能为null
     * @param key          键
     * @param defaultValue 默认值,可以为null
     */
    public static <K, V> V getOrDefault(Map<K, V> map, K key, V defaultValue) {
        // A key that maps to null is treated as missing and gives the default.
        V value = map.get(key);
        return value == null ? defaultValue : value;
    }

    /**
     * Create a new Set of weak references to keys.
     * 注意: 不能在元素的hashCode方法上使用实例字段.
     */
    public static <T> Set<T> newWeakSet() {
        return Collections.newSetFromMap(new WeakHashMap<T, Boolean>());
    }

    /**
     * 创建一个新的线程安全的 Set
     */
    public static <T> Set<T> newConcurrentSet() {
        // The set rejects null elements, because ConcurrentHashMap does not allow null keys.
        return Collections.newSetFromMap(new ConcurrentHashMap<T, Boolean>());
    }

    /**
     * 如果输入集为null, 就会返回一个空集
     */
    public static <K> Set<K> nullToEmptySet(Set<K> set) {
        return set == null ? Collections.<K>emptySet() : set;
    }

    /**
     * 创建只有一个键, 值为k,v 的 map
     */
    public static <K, V> Map<K, V> mapOf(K k, V v) {
        Map<K, V> ret = new HashMap<K, V>();
        ret.put(k, v);
        return ret;
    }

    /**
     * 利用n对k,v 创建映射
     *
     * @throws IllegalArgumentException if parameter is null or length is not even
     */
    @SafeVarargs
    public static <T> Map<T, T> mapOfPairs(T... data) {
        // An odd count cannot form pairs. For example, ("a","1","b","2") gives {a=1, b=2}, and a
        // repeated key keeps its last value.
        if (data == null || data.length % 2 != 0) {
            throw new IllegalArgumentException("KeyValues is null or with a wrong length");
        }

        Map<T, T> ret = new HashMap<T, T>();

        final int np = data.length / 2;
        for (int i = 0; i < np; i++) {
            int j = i * 2;
            ret.put(data[j], data[j + 1]);
        }
        return ret;
    }

    /**
     * Convert null map to empty map.
     */
    public static <K, V> Map<K, V> nullToEmptyMap(Map<K, V> map) {
        return map == null ? Collections.<K, V>emptyMap() : map;
    }

    /**
     * Check if map is null or empty.
     */
    public static <K, V> boolean isMapEmpty(Map<K, V> m) {
        return m == null || m.isEmpty();
    }

    public interface EntryConsumer<K, V> {
        /**
         * 应用此方法到给出的键和值
         */
        void accept(K k, V v);
    }

    /**
     * 在这个映射的每个条目中执行给定的操作, 直到处理所有条目或动作引发异常.
     */
    public static <K, V> void forEachEntry(Map<K, V> map, EntryConsumer<K, V> action) {
        for (Map.Entry<K, V> e : map.entrySet()) {
            action.accept(e.getKey(), e.getValue());
        }
    }

    public interface EntryPredicate<K, V> {
        /**
         * 对给定的两个参数执行此 action
         *
         * @return {@code true} 停止 迭代并返回
         */
        boolean test(K k, V v);
    }

    /**
     * 在这个映射的每个条目中执行给定的动作，直到处理所有条目、动作返回 true 或引发异常.
     */
    public static <K, V> void forEachEntryUntil(Map<K, V> map, EntryPredicate<K, V> predicate) {
        for (Map.Entry<K, V> e : map.entrySet()) {
            if (predicate.test(e.getKey(), e.getValue())) {
                break;
            }
        }
    }


    public interface KeyExtractor<K, V> {
        K extractKey(V v);
    }

    /**
     * 索引项目映射到通过键
     */
    public static <K, V> Map<K, V> indexBy(Collection<V> items, KeyExtractor<K, V> keyExtractor) {
        // Items that produce the same key overwrite each other, so the last one wins.
        Map<K, V> ret = new HashMap<K, V>();

        if (isCollectionEmpty(items)) {
            return ret;
        }

        for (V v : items) {
            ret.put(keyExtractor.extractKey(v), v);
        }
        return ret;
    }

    /**
     * 将Bundle转换为String，用于日志输出
     *
     * @param b 需要转换的Bundle
     * @return 转
     */
    public static String bundleToString(Bundle b) {
        if (b == null) {
            return "";
        }

        Set<String> keys = b.keySet();
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        boolean isFirst = true;
        for (String key : keys) {
            if (!isFirst) sb.append(", ");
            // getString gives null for values that are not strings, so those keys print as
            // key:null.
            String value = b.getString(key);
            sb.append(key).append(":").append(value);
            isFirst = false;
        }
        sb.append("}");
        return sb.toString();
    }

    /**
     * Map toString，用于日志输出
     *
     * @return 转
     */
    public static <K, V> String mapToString(Map<K, V> map) {
        // An empty map returns "" rather than "{}", the same as null does.
        if (map == null || map.isEmpty()) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        Set<K> keys = map.keySet();
        sb.append("{");
        boolean isFirst = true;
        for (K key : keys) {
            if (!isFirst) {
                sb.append(", ");
            }
            V value = map.get(key);
            sb.append(key).append(":").append(value);
            isFirst = false;
        }
        sb.append("}");
        return sb.toString();
    }
}
