package com.renlaro.app.libraries.channel;

import cn.gardero.oss.sdk.ClientException;
import cn.gardero.oss.sdk.ServiceException;

/**
 * @desc: 上传结果回调
 */
public interface UploadCallback {
    /**
     * 上传成功
     * @param fileKey 上传文件标识
     * @param uploadUrl 上传之后的文件地址
     */
    public void onSuccess(String fileKey, String uploadUrl);

    /**
     * 上传失败
     * @param fileKey 上传文件标识
     */
    public void onFailure(String fileKey, ClientException clientException, ServiceException serviceException);

    /**
     * 上传进度
     * @param fileKey 上传文件标识
     * @param currentSize 当前已上传大小
     * @param totalSize 总大小
     */
    public void onProgress(String fileKey, long currentSize, long totalSize);
}
