/*
 * Holds two values in final fields. Instances are created only through of(), and equals() and
 * hashCode() compare by value, accepting null in either slot.
 */
package com.renlaro.app.libraries.channel;

/**
 * 二元组。
 */
public final class Pair2<A, B> {

    private final A first;
    private final B second;

    private Pair2(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public static <A, B> Pair2<A, B> of(A first, B second) {
        return new Pair2<A, B>(first, second);
    }

    public A getFirst() {
        return first;
    }

    public B getSecond() {
        return second;
    }

    @Override
    public int hashCode() {
        // Combines the two hashes with the usual multiplier of 31, counting null as 0; for
        // example, of(null, null) hashes to 31 * (31 * 1 + 0) + 0 = 961.
        final int prime = 31;
        int result = 1;
        result = prime * result + (first == null ? 0 : first.hashCode());
        result = prime * result + (second == null ? 0 : second.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // The class is final, so only another Pair2 can match. Type arguments are erased, so pairs
        // declared with different type parameters are equal when their values are equal.
        if (getClass() != obj.getClass()) {
            return false;
        }
        Pair2 other = (Pair2) obj;
        if (first == null) {
            if (other.first != null) {
                return false;
            }
        } else if (!first.equals(other.first)) {
            return false;
        }
        if (second == null) {
            if (other.second != null) {
                return false;
            }
        } else if (!second.equals(other.second)) {
            return false;
        }
        return true;
    }

}
