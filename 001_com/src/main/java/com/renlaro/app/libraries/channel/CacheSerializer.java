/*
 * Converts cache values to and from bytes for remote storage.
 */
package com.renlaro.app.libraries.channel;

public interface CacheSerializer<T> {

    T deserialize(byte[] data);

    byte[] serialize(T obj);

}
