/*
 * Abstracts uploading single files, file batches and message attachments to remote storage,
 * reporting progress, success and errors through a FileTransferListener. It also exposes the
 * storage client and the builder for remote paths.
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.im.core.entity.message.MessageFileData;

import java.io.File;
import java.util.List;

/**
 * 数据文件上传接口
 */
public interface FileUploader {

    void uploadFile(File file, FileTransferListener listener);

    void uploadFile(File file, String remoteDir, FileTransferListener listener);

    void uploadFiles(List<File> files, FileTransferListener listener);

    void uploadFiles(List<File> files, String remoteDir, FileTransferListener listener);

    void uploadMessageFile(MessageFileData file, FileTransferListener listener);

    OssUploader getOssClient();

    String buildRemotePath(File file);
}
