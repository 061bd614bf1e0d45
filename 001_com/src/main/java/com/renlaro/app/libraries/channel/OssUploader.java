/*
 * Uploads local files through the SDK client, either one-shot or resumable, and either
 * asynchronously or in a blocking call. Every upload path first gets a client from getClient,
 * which creates one, fetching a token through OssTokenManager, when none exists or the token has
 * expired. The token manager then supplies the bucket and the object key. The asynchronous methods
 * check the file and hand the work to AppTaskExecutor's pool. The blocking methods reuse the same
 * start methods with an internal callback that fills an UploadResult. On success the caller
 * receives the object URL from the token manager, or the raw response body if the manager has been
 * cleared.
 */
package com.renlaro.app.libraries.channel;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.gardero.oss.sdk.ClientException;
import cn.gardero.oss.sdk.ServiceException;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * @desc: 云端OSS封装api, 方便直接上传文件至云端
 */
public class OssUploader {

    private static final String TAG = "";

    private final String endpoint = "";
    /**
     * Defaults to DefaultTokenProvider and is read only when the token manager is first created.
     */
    private OssTokenProvider tokenProvider; //外部传入token,如果外部没有传,则使用默认的token
    /**
     * Created lazily in createClient and kept across client rebuilds; release sets it back to
     * null.
     */
    private OssTokenManager tokenManager; //从token提供者获取最新token, 并且客户端自动使用最新token
    /**
     * Rebuilt by getClient whenever needsClientRefresh reports true; stays null after a failed
     * token fetch, so the next upload tries again.
     */
    private cn.gardero.oss.sdk.c ossClient;
    private Context appContext;
    private UploadConfig uploadConfig;

    /**
     * Only the application context is kept, and it is used for every client, upload and record
     * directory.
     */
    public OssUploader(Context context) {
        appContext = context.getApplicationContext();
        tokenProvider = new DefaultTokenProvider();
    }

    /**
     * Shuts down the process-wide pool that every AppTaskExecutor caller shares, then drops the
     * token manager and config; ossClient is left as it is.
     */
    public synchronized void release() {
        AppTaskExecutor.shutdown();
        tokenManager = null;
        uploadConfig = null;
    }

    /**
     * Null is ignored. The token manager is created once and keeps the provider it was given, so
     * this must be called before the first upload to take effect.
     */
    public OssUploader setTokenProvider(OssTokenProvider tokenProvider) {
        if (tokenProvider != null) {
            this.tokenProvider = tokenProvider;
        }
        return this;
    }

    /**
     * Null is ignored. The config is read each time a client is built and at each token refresh.
     */
    public OssUploader setUploadConfig(UploadConfig uploadConfig) {
        if (uploadConfig != null) {
            this.uploadConfig = uploadConfig;
        }
        return this;
    }

    /**
     * Logs only when the SDK-side check returns true.
     */
    private void logMessage(String tag, String logFrom, String message) {
        if (cn.gardero.oss.sdk.common.d.c()) {
            Log.d(tag, logFrom + " # " + message);
        }
    }

    /**
     * Creates a default config on demand, so callers never receive null.
     */
    public UploadConfig getUploadConfig() {
        if (uploadConfig == null) {
            uploadConfig = new UploadConfig();
        }
        return uploadConfig;
    }

    /**
     * Double-checked with a class-wide lock, so client creation is serialized across all
     * OssUploader instances.
     */
    private cn.gardero.oss.sdk.c getClient(Context context) {
        if (needsClientRefresh()) {
            synchronized (OssUploader.class) {
                if (needsClientRefresh()) {
                    ossClient = createClient(context);
                }
            }
        }
        return ossClient;
    }

    /**
     * Also true after a token expires, which forces a new client that carries fresh credentials.
     */
    private boolean needsClientRefresh() {
        return ossClient == null || (tokenManager != null && tokenManager.isTokenExpired());
    }

    /**
     * The config's bucket name and base path become the manager's appId and secret. The method
     * returns null when the token fetch fails, and the four network values are passed into the SDK
     * client config.
     */
    private cn.gardero.oss.sdk.c createClient(Context context) {
        UploadConfig config = getUploadConfig();
        if (tokenManager == null) {
            tokenManager = new OssTokenManager(config.getBucketName(), config.getBasePath(), tokenProvider, this);
        }
        if (!tokenManager.refreshToken()) {
            return null;
        }

        UploadConfig.NetworkConfig networkConfig = config.getNetworkConfig();
        cn.gardero.oss.sdk.a clientConfig = new cn.gardero.oss.sdk.a();
        clientConfig.c(networkConfig.connectTimeout);
        clientConfig.b(networkConfig.socketTimeout);
        clientConfig.a(networkConfig.maxRetryCount);
        clientConfig.d(networkConfig.threadCount);

        return new cn.gardero.oss.sdk.c(context, tokenManager.getSecurityToken(), tokenManager, clientConfig);
    }

    /**
     * 异步上传文件
     *
     * @param file          文件
     * @param fileName      上传文件的名称
     * @param uploadCallback 文件上传回调
     */
    public void uploadFileAsync(final File file, final String fileName, final UploadCallback uploadCallback) {
        // Passes a null dirPath, so the object goes into the token's first authorized directory.
        uploadFileAsync(file, fileName, null, null, uploadCallback);
    }

    /**
     * 异步上传文件
     *
     * @param file          文件
     * @param dirPath       默认上传dir的路径之一
     * @param fileName      上传文件的名称
     * @param uploadCallback 上传回调
     */
    public void uploadFileAsync(final File file, final String dirPath, final String fileName, final UploadCallback uploadCallback) {
        uploadFileAsync(file, dirPath, fileName, null, null, uploadCallback);
    }

    /**
     * 异步上传文件
     *
     * @param file          文件
     * @param fileName      上传文件的名称
     * @param callbackVars  上传回调参数
     * @param extraParams   上传回调数据
     * @param uploadCallback 上传回调
     */
    public void uploadFileAsync(final File file, final String fileName, final Map<String, String> callbackVars, final Map<String, String> extraParams, final UploadCallback uploadCallback) {
        // A missing file is reported synchronously on the calling thread; all other callbacks
        // arrive on pool or SDK threads.
        if (file == null || !file.exists()) {
            if (uploadCallback != null) {
                uploadCallback.onFailure(fileName, new ClientException("参数错误: file 不可用"), null);
            }
            return;
        }
        // Runs on the pool because getClient may block while the token is fetched.
        AppTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                startFileUpload(appContext, file, null, fileName, callbackVars, extraParams, uploadCallback);
            }
        });
    }

    /**
     * 异步上传文件
     * @param file          文件
     * @param dirPath       默认上传dir的路径之一
     * @param fileName      上传文件的名称
     * @param callbackVars  上传回调参数
     * @param extraParams   上传回调数据
     * @param uploadCallback 上传回调
     */
    public void uploadFileAsync(final File file, final String dirPath, final String fileName, final Map<String, String> callbackVars, final Map<String, String> extraParams, final UploadCallback uploadCallback) {
        if (file == null || !file.exists()) {
            if (uploadCallback != null) {
                uploadCallback.onFailure(fileName, new ClientException("参数错误: file 不可用"), null);
            }
            return;
        }
        AppTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                startFileUpload(appContext, file, dirPath, fileName, callbackVars, extraParams, uploadCallback);
            }
        });
    }

    /**
     * 异步上传文件
     */
    private cn.gardero.oss.sdk.internal.h<cn.gardero.oss.sdk.model.ai> startFileUpload(Context context, File file, String dirPath, String fileName, Map<String, String> callbackVars, Map<String, String> extraParams, final UploadCallback uploadCallback) {
        // An empty name falls back to the local file name, so "/sdcard/a.png" uploads as "a.png".
        if (TextUtils.isEmpty(fileName)) {
            fileName = file.getName();
        }
        cn.gardero.oss.sdk.c ossClient = getClient(context);
        if (ossClient == null) {
            if (uploadCallback != null) {
                // Fails with an empty message when no client could be built, which also covers a
                // failed token fetch.
                uploadCallback.onFailure(fileName, new ClientException(""), null);
            }
            return null;
        }
        // With a null or empty dirPath the first authorized directory is used; otherwise the first
        // directory containing dirPath is used.
        final String objectKey = tokenManager.resolveDirPath(dirPath, fileName);
        String bucket = tokenManager.getAccessKeyId();
        cn.gardero.oss.sdk.model.ah upload = new cn.gardero.oss.sdk.model.ah(bucket, objectKey, file.getAbsolutePath());
        // Null means no authorized directory matched, or none exists, so the upload is stopped
        // before it starts.
        if (TextUtils.isEmpty(objectKey)) {
            if (uploadCallback != null) {
                uploadCallback.onFailure(fileName, new ClientException("远端路径不正确！请确认目录是否已授权"), null);
            }
            return null;
        }

        // Callback parameters are attached only when callbackVars is non-null; extraParams are
        // ignored without it.
        if(callbackVars != null) {
            HashMap<String, String> callbackParams = new HashMap<>();
            callbackParams.put("callbackBody", buildCallbackBody(callbackVars));
            upload.a(callbackParams);

            if (extraParams != null) {
                upload.b(extraParams);
            }
        }

        // Add Progress callback
        upload.a(new UploadProgressCallback<cn.gardero.oss.sdk.model.ah>() {
            @Override
            public void onProgress(cn.gardero.oss.sdk.model.ah request, long currentSize, long totalSize) {
                // Used only for the log line. Example: 512 of 2048 gives 25.0; a totalSize of 0
                // gives NaN or Infinity.
                final float percentage = (float) currentSize / totalSize * 100f;
                logMessage(TAG, "doAsyncFileUpload", "percentage: " + percentage);
                if (uploadCallback != null) {
                    uploadCallback.onProgress(request.b(), currentSize, totalSize);
                }
            }
        });

        // The task is returned so that the blocking uploadFile can call into it.
        return ossClient.a(upload, new UploadCompletedCallback<cn.gardero.oss.sdk.model.ah, cn.gardero.oss.sdk.model.ai>() {
            @Override
            public void onSuccess(cn.gardero.oss.sdk.model.ah request, cn.gardero.oss.sdk.model.ai result) {
                String resultBody = result.b();
                logMessage(TAG, "doAsyncFileUpload", "upload succ: " + objectKey + "," + "body: " + (result == null ? "null" : resultBody));
                // The token manager can be null after release; in that case the raw response body
                // is reported instead of a URL.
                if (tokenManager != null) {
                    String resultUrl = tokenManager.getObjectUrl(objectKey);
                    if (uploadCallback != null) {
                        uploadCallback.onSuccess(request.b(), resultUrl);
                    }
                } else {
                    if (uploadCallback != null) {
                        uploadCallback.onSuccess(request.b(), resultBody);
                    }
                }
            }

            @Override
            public void onFailure(cn.gardero.oss.sdk.model.ah request, ClientException clientException, ServiceException serviceException) {
                logMessage(TAG, "doAsyncFileUpload", "upload failed: "
                        + objectKey
                        + (clientException == null ? "null" : clientException.getMessage())
                        + (serviceException == null ? "null" : serviceException.getRawMessage()));

                if (uploadCallback != null) {
                    uploadCallback.onFailure(request.b(), clientException, serviceException);
                }
            }
        });
    }

    /**
     * 上传文件, 使用本地文件名
     *
     * @param file 文件
     * @return UploadResult 有成功、失败和消息描述
     */
    public UploadResult uploadFile(File file) {
        // The empty name makes the local file name the object name, and the null maps skip the
        // server callback.
        return uploadFile(file, "", (Map<String, String>) null, (Map<String, String>) null);
    }

    /**
     * 上传文件, 支持回调和附加的数据
     *
     * @param file       文件
     * @param fileName   上传文件的名称
     * @param callbackParameters 传给回调服务器的参数
     * @param extParams  传给回调服务器的附加项
     * @return UploadResult 有成功、失败和消息描述
     */
    public UploadResult uploadFile(File file, final String fileName, final Map<String, String> callbackParameters, final Map<String, String> extParams) {
        // Runs entirely on the calling thread, including any blocking token fetch inside
        // getClient.
        if (file == null || !file.exists()) {
            return new UploadResult(false, "");
        }

        // Filled only by the inner callback. When startFileUpload returns null, the callback has
        // already stored the failure synchronously.
        final UploadResult result = new UploadResult();
        cn.gardero.oss.sdk.internal.h<cn.gardero.oss.sdk.model.ai> task = startFileUpload(appContext, file, null, fileName, callbackParameters, extParams, new UploadCallback() {
            @Override
            public void onSuccess(String uploadFilePath, String uploadUrl) {
                result.setResult(true, uploadUrl);
            }

            @Override
            public void onProgress(String uploadFilePath, long currentSize, long totalSize) {

            }

            @Override
            public void onFailure(String uploadFilePath, ClientException clientException, ServiceException serviceException) {
                // A client error takes precedence over a service error when choosing the message.
                if (clientException != null) {
                    result.setResult(false, clientException.getMessage());
                } else if (serviceException != null) {
                    result.setResult(false, serviceException.getRawMessage());
                } else {
                    result.setResult(false, "");
                }
            }
        });

        // The result holds whatever the callback has set by the time task.d() returns.
        if(task != null) {
            task.d();
        }

        return result;
    }

    /**
     * 异步断点上传文件
     *
     * @param file          要上传的文件
     * @param fileName      上传文件的名称
     * @param callbackParameters 传给回调服务器的参数
     * @param extParams     传给回调服务器的附加项
     * @param uploadCallback 上传回调
     */
    public void resumeUploadAsync(final File file, final String fileName, final Map<String, String> callbackParameters, final Map<String, String> extParams, final UploadCallback uploadCallback) {
        // Same flow as uploadFileAsync, but uses the resumable request, which always targets the
        // first authorized directory.
        if (file == null || !file.exists()) {
            if (uploadCallback != null) {
                uploadCallback.onFailure(fileName, new ClientException("参数错误: file 不可用"), null);
            }
            return;
        }
        AppTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                startResumableUpload(appContext, file, fileName, callbackParameters, extParams, uploadCallback);
            }
        });
    }

    /**
     * 断点上传文件
     *
     * @param file      要上传的文件
     * @param fileName  上传文件的名称
     * @param callbackParameters 传给回调服务器的参数
     * @param extParams 传给回调服务器的附加项
     * @return UploadResult 有成功、失败和消息描述
     */
    public UploadResult resumeUpload(File file, final String fileName, final Map<String, String> callbackParameters, final Map<String, String> extParams) {
        // Blocking resumable variant; its result is filled the same way as in uploadFile.
        if (file == null || !file.exists()) {
            return new UploadResult(false, "");
        }

        final UploadResult result = new UploadResult();
        cn.gardero.oss.sdk.internal.h<cn.gardero.oss.sdk.model.al> task = startResumableUpload(appContext, file, fileName, callbackParameters, extParams, new UploadCallback() {
            @Override
            public void onSuccess(String uploadFilePath, String uploadUrl) {
                result.setResult(true, uploadUrl);
            }

            @Override
            public void onProgress(String uploadFilePath, long currentSize, long totalSize) {

            }

            @Override
            public void onFailure(String uploadFilePath, ClientException clientException, ServiceException serviceException) {
                if (clientException != null) {
                    result.setResult(false, clientException.getMessage());
                } else if (serviceException != null) {
                    result.setResult(false, serviceException.getRawMessage());
                } else {
                    result.setResult(false, "");
                }
            }
        });

        if(task != null) {
            task.d();
        }

        return result;
    }

    /**
     * 断点上传文件, 上传记录保存在缓存目录的oss-record下
     */
    private cn.gardero.oss.sdk.internal.h<cn.gardero.oss.sdk.model.al> startResumableUpload(Context context, File file, String fileName, Map<String, String> callbackVars, Map<String, String> extraParams, final UploadCallback uploadCallback) {
        if (TextUtils.isEmpty(fileName)) {
            fileName = file.getName();
        }
        cn.gardero.oss.sdk.c ossClient = getClient(context);
        if (ossClient == null) {
            if (uploadCallback != null) {
                uploadCallback.onFailure(fileName, new ClientException(""), null);
            }
            return null;
        }

        // getDirPath takes no dirPath, so the object key is always the first authorized directory
        // plus the name.
        final String objectKey = tokenManager.getDirPath(fileName);
        String bucket = tokenManager.getAccessKeyId();
        // Upload records are kept under the app cache directory in "oss-record", and the directory
        // is created if it is missing.
        File recordDir = new File(context.getCacheDir() + File.separator + "oss-record");
        if (!recordDir.exists()) {
            recordDir.mkdirs();
        }
        cn.gardero.oss.sdk.model.ak resumableUpload = new cn.gardero.oss.sdk.model.ak(bucket, objectKey, file.getAbsolutePath(), recordDir.getAbsolutePath());
        if(callbackVars != null) {
            HashMap<String, String> callbackParams = new HashMap<>();
            callbackParams.put("callbackBody", buildCallbackBody(callbackVars));
            resumableUpload.a(callbackParams);

            if (extraParams != null) {
                resumableUpload.b(extraParams);
            }
        }

        resumableUpload.a(new UploadProgressCallback<cn.gardero.oss.sdk.model.ak>() {
            @Override
            public void onProgress(cn.gardero.oss.sdk.model.ak request, long currentSize, long totalSize) {
                final float percentage = (float) currentSize / totalSize * 100f;
                logMessage(TAG, "doAsyncResumeFileUpload", "percentage: " + percentage);
                if (uploadCallback != null) {
                    uploadCallback.onProgress(request.b(), currentSize, totalSize);
                }
            }

        });

        // The success and failure handling mirrors startFileUpload, except that the body is read
        // with result.e().
        return ossClient.a(resumableUpload, new UploadCompletedCallback<cn.gardero.oss.sdk.model.ak, cn.gardero.oss.sdk.model.al>() {
            @Override
            public void onSuccess(cn.gardero.oss.sdk.model.ak request, cn.gardero.oss.sdk.model.al result) {
                String resultBody = result.e();
                logMessage(TAG, "doAsyncResumeFileUpload", "upload succ: " + objectKey + "," + "body: " + (result == null ? "null" : resultBody));
                if (tokenManager != null) {
                    String resultUrl = tokenManager.getObjectUrl(objectKey);
                    if (uploadCallback != null) {
                        uploadCallback.onSuccess(request.b(), resultUrl);
                    }
                } else {
                    if (uploadCallback != null) {
                        uploadCallback.onSuccess(request.b(), resultBody);
                    }
                }
            }

            @Override
            public void onFailure(cn.gardero.oss.sdk.model.ak request, ClientException clientException, ServiceException serviceException) {
                logMessage(TAG, "doAsyncResumeFileUpload", "upload failed: "
                        + objectKey
                        + (clientException == null ? "null" : clientException.getMessage())
                        + (serviceException == null ? "null" : serviceException.getRawMessage()));
                if (uploadCallback != null) {
                    uploadCallback.onFailure(request.b(), clientException, serviceException);
                }
            }
        });
    }

    /**
     * Keys are quoted, but values are appended raw, so string values must carry their own quotes.
     * Example: {uid=42} gives {"object":"${object}","size":${size},"uid":42}, with the
     * placeholders written literally.
     */
    private String buildCallbackBody(Map<String, String> extParams) {
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append('{');
        strBuilder.append("\"object\":\"${object}\",\"size\":${size}");

        if(extParams != null && extParams.size() > 0) {
            for (Map.Entry<String, String> entry : extParams.entrySet()) {
                strBuilder.append(',');
                strBuilder.append("\"" + entry.getKey() + "\":");
                strBuilder.append(entry.getValue());
            }
        }
        strBuilder.append('}');
        return strBuilder.toString();
    }

}
