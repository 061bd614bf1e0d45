package cn.gardero.accountsdk.app.callback;

import android.support.annotation.Nullable;

/**
 * 获取UserProfile的回调
 *
 */
public interface ProfileCallback {
    /**
     * @param userProfile 需要UI层处理空UserProfile 使用
     */
    void onProfileLoaded(@Nullable SdkUserProfile userProfile);
}
