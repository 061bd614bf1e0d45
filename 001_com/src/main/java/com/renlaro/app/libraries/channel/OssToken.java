package com.renlaro.app.libraries.channel;

import java.util.List;

/**
 * Upload token from the token server: credentials, where to store (bucket, endpoint, base url of
 * the stored files) and the directories the token may write.
 */
public class OssToken {
    private OssCredentials credentials;
    private StorageInfo storageInfo;
    private List<String> dirs;

    public OssCredentials getCredentials() {
        return credentials;
    }

    public void setCredentials(OssCredentials credentials) {
        this.credentials = credentials;
    }

    public StorageInfo getStorageInfo() {
        return storageInfo;
    }

    public void setStorageInfo(StorageInfo storageInfo) {
        this.storageInfo = storageInfo;
    }

    public List<String> getDirs() {
        return dirs;
    }

    public void setDirs(List<String> dirs) {
        this.dirs = dirs;
    }

    public static class StorageInfo {
        private String bucketName;
        private String endpoint;
        private String baseUrl;

        public String getBucketName() {
            return bucketName;
        }

        public void setBucketName(String bucketName) {
            this.bucketName = bucketName;
        }

        public String getEndpoint() {
            return endpoint;
        }

        public void setEndpoint(String endpoint) {
            this.endpoint = endpoint;
        }

        public String getBaseUrl() {
            return baseUrl;
        }

        public void setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
        }
    }
}
