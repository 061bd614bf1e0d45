/*
 * Cross-process lock built on a lock file. The constructor opens an output stream on the path,
 * acquire takes an exclusive lock on its channel, and close releases the lock and then the stream.
 * The three state-changing methods synchronize on the instance. Once close runs, or if the open
 * failed, the stream is null and acquire only returns false.
 */
package com.renlaro.app.libraries.channel;

import java.io.FileOutputStream;
import java.nio.channels.FileLock;

/**
 * @Description: 基于文件锁的锁，通过锁文件的channel加锁和释放
 */
public class FileLocker {

    private FileOutputStream stream;
    private FileLock lock;

    public FileLocker(String lockFile) {
        try {
            // Opening for output creates the file or truncates it to empty; only its lock is used.
            stream = new FileOutputStream(lockFile);
        } catch (Throwable e) {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Throwable e2) {
                    e2.printStackTrace();
                } finally {
                    stream = null;
                }
            }

        }
    }

    public synchronized boolean acquire(boolean wait) {
        if (stream == null) {
            return false;
        }
        try {
            if (wait) {
                lock = stream.getChannel().lock();
            } else {
                // tryLock returns null when another process holds the lock, so a non-waiting call
                // then returns false.
                lock = stream.getChannel().tryLock();
            }
        } catch (Throwable e) {
            // If a lock from an earlier acquire is still held, the channel throws on the overlap.
            // This block then releases that earlier lock, leaving nothing held.
            if (lock != null) {
                try {
                    lock.release();
                } catch (Throwable e2) {
                    e2.printStackTrace();
                } finally {
                    lock = null;
                }
            }
            e.printStackTrace();
        }
        return lock != null;
    }

    public synchronized void close() {
        if (stream == null) {
            return;
        }
        // Released explicitly first, so the lock field is cleared even if closing the stream
        // fails.
        releaseLock();
        try {
            stream.close();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            stream = null;
        }

    }

    private synchronized void releaseLock() {
        if (lock == null) {
            return;
        }
        try {
            lock.release();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            lock = null;
        }


    }
}
