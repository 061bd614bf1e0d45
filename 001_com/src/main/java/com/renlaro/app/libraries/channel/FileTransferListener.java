/*
 * Upload callbacks tagged with the file and a package id: progress counts, success with a
 * file-to-string map, or an error.
 */
package com.renlaro.app.libraries.channel;

import java.io.File;
import java.util.Map;

public interface FileTransferListener {
    void onUploadProgress(File file, String packageId, long uploaded, long total);

    void onUploadSuccess(File file, String packageId, Map<File, String> map);

    void onUploadError(File file, String packageId, String errorCode, String errorMessage);
}
