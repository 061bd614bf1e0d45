package com.renlaro.app.libraries.channel;

/**
 * Sends stored statistics.
 */
public interface PerfUploader {
    public void upload();
}
