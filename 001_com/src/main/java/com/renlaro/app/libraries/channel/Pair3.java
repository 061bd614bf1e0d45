/*
 * Immutable pair of two values with null-aware equality.
 */
package com.renlaro.app.libraries.channel;

/**
 * 键值对
 *
 */
public class Pair3<F, S> {

    public final F first;
    public final S second;

    public Pair3(F first, S second) {
        this.first = first;
        this.second = second;
    }

    /**
     * Matches any Pair3 with equal members, whatever its type arguments; two nulls count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Pair3)) {
            return false;
        }
        Pair3<?, ?> p = (Pair3<?, ?>) o;
        return (p.first == null ? first == null : p.first.equals(first))
                && (p.second == null ? second == null : p.second.equals(second));
    }

    @Override
    public int hashCode() {
        // XOR of the member hashes, so ("a","b") and ("b","a") hash alike and ("a","a") hashes to
        // 0.
        return (first == null ? 0 : first.hashCode()) ^ (second == null ? 0 : second.hashCode());
    }

    @Override
    public String toString() {
        return "Pair{" + first + " " + second + "}";
    }

    public static <A, B> Pair3<A, B> of(A first, B second) {
        return new Pair3<A, B>(first, second);
    }
}
