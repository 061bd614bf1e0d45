package com.renlaro.app.libraries.channel;

/**
 * Progress of one object upload.
 */
public interface UploadProgressCallback<R> {
    void onProgress(R request, long currentSize, long totalSize);
}
