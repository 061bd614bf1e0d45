/*
 * Declares a byte-array pool with 8192- and 32768-byte buffer sizes, allocation, clearing and
 * trimming.
 */
package com.renlaro.app.libraries.channel;

public interface ByteArrayPool {

    int BUFFER_SIZE_SMALL = 8 * 1024;
    int BUFFER_SIZE_LARGE = 32 * 1024;

    void write(byte[] data);

    byte[] read();

    byte[] allocate(int size);

    void clear();

    void trim(int bufferSize);
}
