/*
 * Mutable holder for the player version and download URL read from the remote config JSON.
 */
package com.renlaro.app.libraries.channel;

public class VideoPlayerConfig {
    public String version;
    public String updateUrl;

    public VideoPlayerConfig(String version, String updateUrl) {
        this.version = version;
        this.updateUrl = updateUrl;
    }
}
