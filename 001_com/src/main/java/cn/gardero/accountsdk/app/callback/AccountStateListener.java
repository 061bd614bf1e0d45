package cn.gardero.accountsdk.app.callback;

import android.support.annotation.Nullable;

/**
 * 登录态相关监听
 *
 */
public interface AccountStateListener {
    /**
     * 账号状态变更
     */
    void onAccountStateChanged(AccountStates states, @Nullable LoginResult result);
}
