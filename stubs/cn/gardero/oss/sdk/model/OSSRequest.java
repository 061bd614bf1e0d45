package cn.gardero.oss.sdk.model;

/**
 * Stand-in for the OSS SDK's request base (not served): told the progress of the bytes sent.
 */
public class OSSRequest {
    public void onProgress(long currentSize, long totalSize) {
    }
}
