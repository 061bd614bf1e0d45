/*
 * Uploads files through the conversation store and turns its listener events into
 * FileTransferCallback calls, adding a transfer rate and the elapsed time. uploadMessageFile wraps
 * uploadFile so that a successful upload also writes the resulting URL into the message's file
 * data before the caller hears of it.
 */
package com.renlaro.messageapi;

import android.os.SystemClock;
import android.text.TextUtils;

import cn.gardero.im.core.entity.message.MessageFileData;

import com.renlaro.app.libraries.channel.FileTransferListener;
import com.renlaro.app.libraries.channel.LogFacade;

import java.io.File;
import java.util.Map;

class FileUploadHelper {
    public void uploadFile(final File file, final FileTransferCallback callback) {
        // Start mark for both the rate and the duration; uptime does not jump when the wall clock
        // is changed.
        long nowTime = SystemClock.uptimeMillis();
        MessageCenter.getInstance().getConversationStore().uploadFile(file, new FileTransferListener() {
            public void onUploadProgress(File file, String s, long sent, long total) {
                // Arguments go out as total then sent. The rate is sent per second, with elapsed
                // time floored at one millisecond so it never divides by zero: 50000 sent after
                // 250 ms gives 200000.
                callback.onProgress(file, total, sent, sent * 1000 / Math.max(1, SystemClock.uptimeMillis() - nowTime));
            }

            public void onUploadSuccess(File file, String url, Map<File, String> urlMap) {
                String fileUrl;
                if (urlMap == null) {
                    fileUrl = null;
                } else {
                    // The URL is taken from the map entry for this file, not from the url
                    // argument.
                    fileUrl = urlMap.get(file);
                }

                if (TextUtils.isEmpty(fileUrl)) {
                    // A missing or empty URL is reported through the error path with code unknown.
                    this.onUploadError(file, url, "unknown", "null url");

                } else {
                    long duration = SystemClock.uptimeMillis() - nowTime;
                    LogFacade.debugObject("FileUploader onUploadSuccess file=%s, url=%s, duration=%s", file, fileUrl, duration);
                    callback.onUploadSuccess(file, fileUrl, duration);

                }
            }

            public void onUploadError(File file, String url, String code, String message) {
                LogFacade.warnObject("FileUploader onUploadFailure file=%s, %s %s", file, code, message);
                callback.onFileReady(file, code, message);
            }
        });
    }

    public void uploadMessageFile(final MessageFileData event, final FileTransferCallback callback) {
        this.uploadFile(event.file, new FileTransferCallback() {
            public void onProgress(File u, long st, long ln, long el) {
                callback.onProgress(u, st, ln, el);
            }

            public void onUploadSuccess(File file, String url, long el) {
                MessageFileData fileData = event;
                // Written into the caller's object before forwarding, so the callback sees the URL
                // already set.
                fileData.url = url;
                callback.onUploadSuccess(file, url, el);
            }

            public void onFileReady(File file, String code, String message) {
                callback.onFileReady(file, code, message);
            }
        });


    }
}
