/*
 * Mutable success and message pair that the blocking upload methods fill from their callbacks,
 * with a separate cancelled flag.
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.oss.sdk.model.OSSRequest;

/**
 * @desc: 上传结果
 */
public class UploadResult extends OSSRequest {

    /**
     * A new result reads as not successful with an empty message until setResult is called.
     */
    private boolean success = false;
    private String message = "";
    private boolean cancelled = false;

    public UploadResult() {
    }

    public UploadResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public void setResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    /**
     * Only sets the flag that isCancelled reports.
     */
    public void cancel() {
        this.cancelled = true;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
