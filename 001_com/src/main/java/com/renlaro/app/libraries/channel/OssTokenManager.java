/*
 * Supplies upload credentials by fetching a token from an OssTokenProvider and wrapping it in a
 * TokenHolder. refreshToken must succeed before any getter returns non-null, and each successful
 * refresh replaces the holder. The holder serves credentials and derives the bucket name,
 * endpoint, object URLs and object keys from the token's storage info and its list of authorized
 * directories. The uploader passed in is read at every refresh, so changes to its UploadConfig
 * take effect on the next fetch.
 */
package com.renlaro.app.libraries.channel;

import android.net.Uri;
import android.text.TextUtils;

import cn.gardero.oss.sdk.ClientException;

import java.util.List;

/**
 * @desc: 管理Token提供者
 */
public class OssTokenManager extends OssCredentialProvider {

    /**
     * Stays null until the first successful refresh; a failed refresh keeps the previous holder.
     */
    private TokenHolder tokenHolder;

    private final OssTokenProvider tokenProvider;
    private final String appId;
    private final String appSecret;
    private OssUploader uploader;

    /**
     * The second argument is stored as appSecret and passed on to the provider unchanged.
     */
    public OssTokenManager(String appId, String appMsg, OssTokenProvider provider, OssUploader ossUploader) {
        this.tokenProvider = provider;
        this.appId = appId;
        this.appSecret = appMsg;
        this.uploader = ossUploader;
    }

    /**
     * Blocking: the provider's fetch runs on the calling thread, so callers run this off the main
     * thread. The uploader must be non-null, because its config is read to choose the fetch
     * variant.
     */
    public boolean refreshToken() {
        if (tokenProvider == null) {
            return false;
        }

        OssToken token = null;
        // The custom-dir variant is used only when the config's type is custom and its list is
        // non-empty.
        if(!uploader.getUploadConfig().isCustomDirType()) {
            token = tokenProvider.fetchToken(appId, appSecret);
        } else {
            token = tokenProvider.fetchTokenWithDirs(appId, appSecret, uploader.getUploadConfig().getCustomDirs());
        }

        if (token != null) {
            tokenHolder = new TokenHolder(token);
            return true;
        }
        return false;
    }

    /**
     * 判断Token是否过期
     * @return
     */
    public boolean isTokenExpired() {
        // Returns false when no token has been fetched, so callers must check for a missing client
        // separately.
        return tokenHolder != null && tokenHolder.isExpired();
    }

    /**
     * @inheritDoc
     * @throws ClientException 当tokenHolder为null或者credentials过期时, 抛该异常
     */
    @Override
    public OssCredentials getCredentials() throws ClientException {
        // A missing holder and an expired holder both produce the same ClientException.
        if (tokenHolder == null || tokenHolder.isExpired()) {
            throw new ClientException("oss token已过期，请重新请求媒体云token");
        }
        return tokenHolder.getCredentials();
    }

    public String getAccessKeyId() {
        if (tokenHolder != null) {
            return tokenHolder.getAccessKeyId();
        }
        return null;
    }

    public String getSecurityToken() {
        if (tokenHolder != null) {
            return tokenHolder.getSecurityToken();
        }
        return null;
    }

    public String getObjectUrl(String objectName) {
        if (tokenHolder != null) {
            return tokenHolder.getObjectUrl(objectName);
        }
        return null;
    }

    public String getDirPath(String fileName) {
        if (tokenHolder != null) {
            return tokenHolder.getDirPath(fileName);
        }
        return null;
    }

    /**
     * An empty dirPath falls back to the first authorized directory; otherwise the first directory
     * containing dirPath is used.
     */
    public String resolveDirPath(String dirPath, String fileName) {
        if (TextUtils.isEmpty(dirPath)) {
            return getDirPath(fileName);
        }
        if (tokenHolder != null) {
            return tokenHolder.resolveDirPath(dirPath, fileName);
        }
        return null;
    }


    /**
     * Keeps the token together with the credentials taken from it at construction, so later reads
     * do not go back to the token for them.
     */
    static class TokenHolder {
        final OssToken token;
        final OssCredentials credentials;

        TokenHolder(OssToken token) {
            this.token = token;
            this.credentials = token.getCredentials();
        }

        OssCredentials getCredentials() {
            return credentials;
        }

        // 提前300秒视为过期
        private boolean isExpired() {
            // The helper's value is divided by 1000 and compared with the expiration less 300, so
            // the holder is treated as expired 300 units of the expiration value before the stated
            // time.
            long timestamp = cn.gardero.oss.sdk.common.utils.c.a() / 1000;
            return timestamp > credentials.getExpiration() - 300;
        }

        public String getAccessKeyId() {
            // Despite the method name, this returns the storage bucket name, which the uploader
            // uses as the bucket for each request.
            return token.getStorageInfo().getBucketName();
        }

        public String getSecurityToken() {
            // Despite the method name, this returns the storage endpoint, which the uploader
            // passes as the client's endpoint.
            return token.getStorageInfo().getEndpoint();
        }

        public String getObjectUrl(String objectName) {
            List<String> dirs = token.getDirs();
            if(dirs != null && dirs.size() > 0) {
                Uri uri = Uri.parse(token.getStorageInfo().getBaseUrl());
                return uri.buildUpon().appendPath(objectName).build().toString();
            }
            return null;
        }

        /**
         * The first directory and the file name are concatenated with no separator added. Example:
         * ["img/"] with "a.png" gives "img/a.png".
         */
        public String getDirPath(String fileName) {
            List<String> dirs = token.getDirs();
            if(dirs != null && dirs.size() > 0) {
                return dirs.get(0) + fileName;
            }
            return null;
        }

        /**
         * Expects a non-null dirs list and picks the first entry containing the fragment. Example:
         * ["u/img/","u/video/"] with "video" and "a.mp4" gives "u/video/a.mp4".
         */
        public String resolveDirPath(String csDirPath, String fileName) {
            List<String> dirs = token.getDirs();
            for(String dir : dirs) {
                if(dir.indexOf(csDirPath) >= 0) {
                    return dir + fileName;
                }
            }
            return null;
        }

    }

}
