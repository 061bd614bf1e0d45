package cn.gardero.accountsdk.app.callback;

/**
 * AccessToken提供类：由App方实现
 *
 */
public interface AccessTokenProvider {
    /**
     * 由各app提供 access token
     */
    String getAccessToken();
}
