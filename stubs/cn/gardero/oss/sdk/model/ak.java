package cn.gardero.oss.sdk.model;

import com.renlaro.app.libraries.channel.UploadProgressCallback;

import java.util.Map;

/**
 * Stand-in for the OSS SDK's resumable upload request (not served); the record directory is kept
 * but the file is sent whole.
 */
public class ak extends OSSRequest {
    private final String bucketName;
    private final String objectKey;
    private final String uploadFilePath;
    private final String recordDirectory;
    private Map<String, String> callbackParam;
    private Map<String, String> callbackVars;
    private UploadProgressCallback<ak> progressCallback;

    public ak(String bucketName, String objectKey, String uploadFilePath, String recordDirectory) {
        this.bucketName = bucketName;
        this.objectKey = objectKey;
        this.uploadFilePath = uploadFilePath;
        this.recordDirectory = recordDirectory;
    }

    public String getBucketName() {
        return bucketName;
    }

    /** the object key */
    public String b() {
        return objectKey;
    }

    public String getUploadFilePath() {
        return uploadFilePath;
    }

    public void a(Map<String, String> callbackParam) {
        this.callbackParam = callbackParam;
    }

    public void b(Map<String, String> callbackVars) {
        this.callbackVars = callbackVars;
    }

    public void a(UploadProgressCallback<ak> progressCallback) {
        this.progressCallback = progressCallback;
    }

    @Override
    public void onProgress(long currentSize, long totalSize) {
        if (progressCallback != null) {
            progressCallback.onProgress(this, currentSize, totalSize);
        }
    }
}
