/*
 * Supplies a value of type R on each call to get.
 */
package jaldedex.ackerman.link.houyidns.sync;

public interface Provider<R> {
    R get();
}
