package com.renlaro.app.model.game;

import android.support.annotation.Keep;

/**
 * A game's tool (guide page, plugin...) as the server lists it: where it opens and where it shows
 * (game tools panel, queue dialog, launcher).
 */
@Keep
public class GameToolInfo {
    private String toolId;
    private String name;
    private String url;
    private String iconUrl;
    private String queuePicUrl;
    private String launcherPicUrl;
    private boolean plugin;
    private boolean inQueue;
    private boolean inLauncher;

    public String getToolId() {
        return toolId;
    }

    public void setToolId(String toolId) {
        this.toolId = toolId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getQueuePicUrl() {
        return queuePicUrl;
    }

    public void setQueuePicUrl(String queuePicUrl) {
        this.queuePicUrl = queuePicUrl;
    }

    public String getLauncherPicUrl() {
        return launcherPicUrl;
    }

    public void setLauncherPicUrl(String launcherPicUrl) {
        this.launcherPicUrl = launcherPicUrl;
    }

    public boolean isPlugin() {
        return plugin;
    }

    public void setPlugin(boolean plugin) {
        this.plugin = plugin;
    }

    public boolean isInQueue() {
        return inQueue;
    }

    public void setInQueue(boolean inQueue) {
        this.inQueue = inQueue;
    }

    public boolean isInLauncher() {
        return inLauncher;
    }

    public void setInLauncher(boolean inLauncher) {
        this.inLauncher = inLauncher;
    }
}
