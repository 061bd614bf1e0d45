package com.renlaro.messageapi;

import java.io.File;

/**
 * 文件回调 Callback, 用于实现监听各种媒体的上传状态
 */
public interface FileTransferCallback {

    /**
     * 用于处理认证的Url和File文件的回调
     *
     * @param file 待传输文件
     * @param uuid 用于标记待传输文件的唯一ID
     * @param url  服务端生成的url
     */
    void onFileReady(File file, String uuid, String url);

    /**
     * 媒体信息上传成功后的回调
     *
     * @param file        媒体文件体
     * @param uploadUrl   媒体上传地址
     * @param extraBundle 上传结果等信息
     */
    void onUploadSuccess(File file, String uploadUrl, long extraBundle);

    /**
     * 媒体上传过程中的进度通知
     *
     * @param file   媒体文件体
     * @param total  媒体总大小 byte
     * @param count  已经上传数据
     * @param speed  当前网速 bytes/sec
     */
    void onProgress(File file, long total, long count, long speed);
}
