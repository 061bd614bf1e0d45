/*
 * Implements the uploader on an OSS client that onCreate configures from the SDK context with
 * bucket, base path and an optional directory. Each upload names its remote object from namespace,
 * user id and file digest, and starts an asynchronous upload. The client's progress, success and
 * failure callbacks are adapted to the FileTransferListener, with the URL wrapped in a file-to-URL
 * map. Batch uploads run one file at a time: each success starts the next file, and the caller is
 * told of success once, with all URLs.
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.im.core.entity.message.MessageFileData;
import cn.gardero.oss.sdk.ClientException;
import cn.gardero.oss.sdk.ServiceException;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * OSS file upload wrapper
 */
public class OssFileUploader extends BaseImModule implements FileUploader {

    /**
     * Null until onCreate, so any upload attempted before then fails.
     */
    private OssUploader ossClient;

    public OssFileUploader(SdkContext ctx) {
        super(ctx);
    }

    @Override
    public void onCreate(SdkContext context) {
        super.onCreate(context);
        ossClient = new OssUploader(context.getContext());
        UploadConfig config = new UploadConfig();
        config.setBucketName(context.getOssBucket());
        config.setBasePath(context.getOssBasePath());
        // The directory setting is applied only for a non-null, non-empty value; otherwise it is
        // left unset here.
        if (context.getOssDir() != null && !context.getOssDir().isEmpty()) {
            config.setDirType(1, context.getOssDir());
        }

        UploadConfig.setDebugEnabled(false);

        ossClient.setUploadConfig(config);
    }

    @Override
    public OssUploader getOssClient() {
        return this.ossClient;
    }

    @Override
    public String buildRemotePath(File file) {
        // The parts are joined with no separator, so namespace "ns/", user "u1" and digest "AB12"
        // give "ns/u1AB12". Computing the digest here reads the whole file.
        return getSdkContext().getNamespace() + getSdkContext().getUserId() + FileDigestUtils.md5(file);
    }

    @Override
    public void uploadMessageFile(MessageFileData message, FileTransferListener listener) {
        ossClient.uploadFileAsync(message.file, message.remoteDir, buildRemotePath(message.file), new UploadCallback() {
            @Override
            public void onProgress(String uuid, long currentSize, long totalSize) {
                listener.onUploadProgress(message.file, uuid, currentSize, totalSize);
            }

            @Override
            public void onSuccess(String uuid, String remoteUrl) {
                // The URL is written onto the message data before the listener is told, so the
                // listener already sees it there.
                message.url = remoteUrl;
                Map<File, String> result = new HashMap<>(1);
                result.put(message.file, remoteUrl);
                listener.onUploadSuccess(message.file, uuid, result);
            }

            @Override
            public void onFailure(String uuid, ClientException clientException, ServiceException serviceException) {
                String errorCode = "";
                String errorMessage = "";
                if (clientException != null) {
                    errorCode = "";
                    errorMessage = clientException.getMessage();
                } else if (serviceException != null) {
                    // Service errors get the prefix, so service code "X" becomes "AESX". Client
                    // errors keep an empty code and report only their message.
                    errorCode = String.format("AES%s", serviceException.getErrorCode());
                    errorMessage = serviceException.getMessage();
                }
                listener.onUploadError(message.file, uuid, errorCode, errorMessage);
            }
        });
    }

    @Override
    public void uploadFile(final File file, final FileTransferListener listener) {
        uploadFile(file, null, listener, false);
    }

    @Override
    public void uploadFile(final File file, final String remoteDir, final FileTransferListener listener) {
        uploadFile(file, remoteDir, listener, false);
    }

    public void uploadFile(final File file, final String remoteDir, final FileTransferListener listener, boolean localId) {
        ossClient.uploadFileAsync(file, remoteDir, buildRemotePath(file), new UploadCallback() {
            @Override
            public void onProgress(String uuid, long currentSize, long totalSize) {
                listener.onUploadProgress(file, uuid, currentSize, totalSize);
            }

            @Override
            public void onSuccess(String uuid, String fileUrl) {
                Map<File, String> result = new HashMap<>(1);
                result.put(file, fileUrl);
                // A single upload still reports a one-entry map keyed by the file, the same shape
                // a batch reports.
                listener.onUploadSuccess(file, uuid, result);
            }

            @Override
            public void onFailure(String uuid, ClientException clientException, ServiceException serviceException) {
                String errorCode = "";
                String errorMessage = "";
                if (clientException != null) {
                    errorCode = "";
                    errorMessage = clientException.getMessage();
                } else if (serviceException != null) {
                    errorCode = String.format("AES%s", serviceException.getErrorCode());
                    errorMessage = serviceException.getMessage();
                }
                listener.onUploadError(file, uuid, errorCode, errorMessage);
            }
        });
    }

    @Override
    public void uploadFiles(List<File> files, FileTransferListener listener) {
        uploadFiles(files, null, listener);
    }

    @Override
    public void uploadFiles(List<File> files, final String remoteDir, final FileTransferListener listener) {
        // Copies the input so later changes to files do not alter the batch. An empty list fails
        // at get(0) with IndexOutOfBoundsException, so files must hold at least one entry.
        final List<File> queue = new LinkedList<>(files);
        // LinkedHashMap keeps URLs in upload order, which matches list order because the files are
        // uploaded one after another.
        final Map<File, String> results = new LinkedHashMap<>(queue.size());
        // 逐个上传，上一个完成后再上传下一个
        uploadFile(queue.get(0), remoteDir, new FileTransferListener() {
            // Counts successes; the same listener instance is passed on for every file, so this
            // counter spans the whole batch.
            private int uploaded;

            @Override
            public void onUploadProgress(File file, String uuid, long currentSize, long totalSize) {
                listener.onUploadProgress(file, uuid, currentSize, totalSize);
            }

            @Override
            public void onUploadSuccess(File file, String uuid, Map<File, String> result) {
                results.put(file, result.get(file));
                // With three files, the first success makes index 1 and starts file 1, and the
                // second starts file 2. The third reaches 3 and reports the full map together with
                // the last file and its uuid.
                int index = ++uploaded;
                if (index >= queue.size()) {
                    listener.onUploadSuccess(file, uuid, results);
                    return;
                }

                File next = queue.get(index);
                if (next != null) {
                    uploadFile(next, remoteDir, this, true);
                }
            }

            @Override
            public void onUploadError(File file, String uuid, String errorCode, String errorMessage) {
                // The error is forwarded and no further file is started, so URLs from earlier
                // successes are not passed to the caller.
                listener.onUploadError(file, uuid, errorCode, errorMessage);
            }
        }, false);
    }
}
