/*
 * Handles share, event and view-action requests for share channels; handleShare supplies the share
 * content bundle through a ShareBundleCallback.
 */
package com.renlaro.app.libraries.channel;

import android.os.Bundle;

public interface ShareRequestHandler {

    /**
     * 处理分享
     */
    void handleShare(ShareChannel channel, ShareBundleCallback shareBundleCallback);

    /**
     * 处理事件
     */
    void handleEvent(String eventName, Bundle channel);

    /**
     * 处理渠道视图上的动作
     */
    void handleAction(String actionName, ShareChannelView channelView);
}
