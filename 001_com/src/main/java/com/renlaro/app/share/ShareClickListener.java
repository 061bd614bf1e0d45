package com.renlaro.app.share;

/**
 * Called when the user taps a share platform.
 */
public interface ShareClickListener {
    /**
     * 分享平台点击回调
     * @param platform 分享平台
     */
    void onShareClick(String platform);
}
