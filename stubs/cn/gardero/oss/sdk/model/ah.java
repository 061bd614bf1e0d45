package cn.gardero.oss.sdk.model;

import com.renlaro.app.libraries.channel.UploadProgressCallback;

import java.util.Map;

/**
 * Stand-in for the OSS SDK's put-object request (not served): bucket, object key, local file,
 * server callback parameters and a progress listener.
 */
public class ah extends OSSRequest {
    private final String bucketName;
    private final String objectKey;
    private final String uploadFilePath;
    private Map<String, String> callbackParam;
    private Map<String, String> callbackVars;
    private UploadProgressCallback<ah> progressCallback;

    public ah(String bucketName, String objectKey, String uploadFilePath) {
        this.bucketName = bucketName;
        this.objectKey = objectKey;
        this.uploadFilePath = uploadFilePath;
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

    public void a(UploadProgressCallback<ah> progressCallback) {
        this.progressCallback = progressCallback;
    }

    @Override
    public void onProgress(long currentSize, long totalSize) {
        if (progressCallback != null) {
            progressCallback.onProgress(this, currentSize, totalSize);
        }
    }
}
