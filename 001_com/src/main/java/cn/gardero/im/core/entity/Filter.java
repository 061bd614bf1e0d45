/*
 * A predicate over elements; the nested AcceptAll accepts every element, including null.
 */
package cn.gardero.im.core.entity;

public interface Filter<T> {

    boolean accept(T element);


    final class AcceptAll<T> implements Filter<T> {

        @Override
        public boolean accept(T element) {
            return true;
        }
    }
}
