/*
 * Keeps the current Token from a TokenProvider and fetches a new one when it is missing, expired,
 * or within 30 minutes of expiry. fetchTokenFrom merges concurrent requests: under the this-lock
 * every callback joins mCallbacks, but only the caller that sets mFetching calls the provider.
 * onFetchSuccess and onFetchFailure clear the flag, run and empty the callbacks, and wake
 * syncFetchToken waiters on mSyncLock. setToken informs listeners only when the token actually
 * changes.
 */
package com.renlaro.app.libraries.channel;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * Token 管理器
 */
public class TokenManager {

    public static final String TAG = "TokenManager";

    // token提供者返回空值
    public static final int ERROR_EMPTY_TOKEN = 200001;
    // token提供者返回过期TOKEN
    public static final int ERROR_EXPIRED_TOKEN = 200002;
    public static final int ERROR_FETCH_TIMEOUT = 200003;
    // 获取不到appUid
    public static final int ERROR_NO_APP_UID = 200004;

    /**
     * 30 × 60 × 1000 = 1,800,000 ms, the remaining lifetime below which renewIfNeeded fetches
     * early.
     */
    private static final long RENEW_THRESHOLD_MS = 30 * 60 * 1000;
    private static final long FETCH_TIMEOUT_MS = 30000;

    private TokenProvider mProvider;
    private SdkContext mAppInfo;
    private Token mToken;
    private long mFetchStartTime = 0;
    private String mFetchFrom = null;
    // 多个Listener同时监听Token的变化，同时触发
    private Set<TokenListener> mListeners = new HashSet<>(2);
    /**
     * 标记是否已经触发 Token 获取
     */
    private volatile boolean mFetching = false;

    /**
     * 监听 Token 获取的回调队列
     */
    private Set<DataResultCallback<Token>> mCallbacks = new HashSet<>(1);

    /**
     * 用于 syncFetchToken()
     */
    private final Object mSyncLock = new Object();

    public TokenManager(SdkContext appInfo, TokenProvider provider) {
        mAppInfo = appInfo;
        mProvider = provider;
    }
    /**
     * 确保当前Token有效
     */
    public void ensureValidToken() {
        // Expiry times are compared with System.currentTimeMillis, so they are epoch milliseconds.
        if (mToken == null || mToken.getExpireTime() < System.currentTimeMillis()) {
            fetchToken();
        }
    }

    public void fetchToken() {
        fetchToken(null);
    }

    public void fetchToken(final DataResultCallback<Token> callback) {
        fetchTokenFrom(callback, "default");
    }

    public void fetchTokenFrom(final DataResultCallback<Token> callback, String from) {
        synchronized (this) {
            // The callback is stored even while a fetch is running, so it receives that fetch's
            // result. As a set, it calls the same instance only once.
            if (callback != null) {
                mCallbacks.add(callback);
            }
            if (mFetching) {
                ImLog.info(TAG, "Fetching token now...");
                return;
            }
            // Only the caller that sets the flag goes on to log, fetch and later clear it.
            mFetching = true;
        }

        String appUid = mAppInfo.getUserId();
        if (appUid == null) {
            ImLog.warn(TAG, "No appUid on updating token.");
            // This reports the failure to the callbacks and clears mFetching without calling the
            // provider.
            onFetchFailure(String.valueOf(ERROR_NO_APP_UID), "No appUid");
            mAppInfo.emitError(ERROR_NO_APP_UID, "No appUid on updating token.");
            return;
        }

        boolean foreground = AppStateUtils.isAppForeground();

        ImLog.info(TAG, "Start fetch token now, current appUid: %s, foreground: %b", appUid, foreground);
        cn.gardero.im.common.stat.BizLogBuilder.forStat("update_token")
                .put("k4", foreground ? "1" : "0").put("from", from).commit();

        // Kept in fields for the success and failure events. Only one fetch runs at a time, so
        // they are not overwritten mid-fetch.
        mFetchStartTime = System.currentTimeMillis();
        mFetchFrom = from;
        mProvider.fetchToken(new DataResultCallback<Token>() {
            @Override
            public void onSuccess(Token token) {
                onFetchSuccess(token);
            }

            @Override
            public void onFailure(String code, String message) {
                ImLog.warn(TAG, "Fail to fetch token: [%s] %s", code, message);
                onFetchFailure(code, message);
            }
        });
    }

    private void onFetchSuccess(Token token) {
        if (token != null && token.getToken() != null) {
            // The token must still be in the future: an expireTime equal to or before now is
            // reported as ERROR_EXPIRED_TOKEN.
            if (token.getExpireTime() > System.currentTimeMillis()) {
                ImLog.info(TAG, "Fetch token success: %s, expireTime: %d", token.getToken(), token.getExpireTime());

                // If no start time was recorded the cost is reported as 0.
                long costTime = mFetchStartTime > 0 ? System.currentTimeMillis() - mFetchStartTime : 0;
                boolean foreground = AppStateUtils.isAppForeground();
                cn.gardero.im.common.stat.BizLogBuilder.forStat("update_token_success")
                        .put("cost_time", costTime).put("from", mFetchFrom)
                        .put("k4", foreground ? "1" : "0").commit();
                setToken(token);
                synchronized (this) {
                    mFetching = false;
                    // Iterating over a copy lets a callback add to mCallbacks, or start a new
                    // fetch now that mFetching is false, without disturbing the loop.
                    Set<DataResultCallback<Token>> callbacks = new HashSet<>(mCallbacks);
                    mCallbacks.clear();
                    for (DataResultCallback<Token> callback : callbacks) {
                        callback.onSuccess(token);
                    }
                }
                synchronized (mSyncLock) {
                    // Wakes syncFetchToken callers, which then recheck whether a fetch is still
                    // in flight.
                    mSyncLock.notifyAll();
                }
            } else {
                onFetchFailure(String.valueOf(ERROR_EXPIRED_TOKEN), "TokenProvider callback an expired token");
                mAppInfo.emitError(ERROR_EXPIRED_TOKEN, "TokenProvider callback an expired token");

                ImLog.warn(TAG, "token fetcher return an expired token: %s, expireTime: %d", token.getToken(), token.getExpireTime());
            }
        } else {
            onFetchFailure(String.valueOf(ERROR_EMPTY_TOKEN), "TokenProvider callback an empty token");
            mAppInfo.emitError(ERROR_EMPTY_TOKEN, "TokenProvider callback an empty token");
            ImLog.warn(TAG, "Return empty token on token fetcher.");
        }
    }

    private void onFetchFailure(String code, String message) {
        boolean foreground = AppStateUtils.isAppForeground();
        cn.gardero.im.common.stat.BizLogBuilder.forStat("update_token_fail")
                .put("code", code).put("message", message).put("from", mFetchFrom)
                .put("k4", foreground ? "1" : "0").commit();
        // A failed fetch also drops the old token, so listeners receive null.
        setToken(null);
        synchronized (this) {
            mFetching = false;
            Set<DataResultCallback<Token>> callbacks = new HashSet<>(mCallbacks);
            mCallbacks.clear();
            for (DataResultCallback<Token> callback : callbacks) {
                callback.onFailure(code, message);
            }
        }
        synchronized (mSyncLock) {
            mSyncLock.notifyAll();
        }
    }

    private void setToken(Token token) {
        // Listeners run before mToken is assigned, so a listener that reads the manager still sees
        // the previous token.
        if (!Objects.equals(token, mToken)) {
            for (TokenListener listener : mListeners) {
                listener.onTokenChanged(token);
            }
            mToken = token;
            ImLog.debug(TAG, "setToken() called, token: [%s]", token != null ? token.getToken() : null);
        }
    }

    @android.support.annotation.Nullable
    public Token getToken() {
        Token token = mToken;
        // An expired token is returned as null, but renewIfNeeded below still starts a fetch.
        if (token != null && token.getExpireTime() < System.currentTimeMillis()) {
            ImLog.warn(TAG, "Token is already expired: %s", token.getToken());
            token = null;
        }
        renewIfNeeded();
        return token;
    }

    public Token syncFetchToken() {
        // A valid token is returned at once, without waiting.
        if (hasValidToken()) {
            return mToken;
        }

        fetchTokenFrom(null, "sync");
        synchronized (mSyncLock) {
            try {
                // Waits at most 30 seconds while a fetch is in flight; the result may then be null.
                long deadline = System.currentTimeMillis() + FETCH_TIMEOUT_MS;
                long remaining = FETCH_TIMEOUT_MS;
                // The loop rechecks after every wake: waking at 12 s with the fetch still running
                // waits the remaining 18 s.
                while (mFetching && remaining > 0) {
                    mSyncLock.wait(remaining);
                    remaining = deadline - System.currentTimeMillis();
                }
            } catch (InterruptedException e) {
                ImLog.warn(TAG, e);
            }
        }
        ImLog.debug(TAG, "syncFetchToken() called, token: [%s]", mToken != null ? mToken.getToken() : null);
        // After a failure or a timeout this is whatever mToken holds, which may be null.
        return mToken;
    }

    public boolean hasValidToken() {
        // An expireTime equal to now still counts as valid here, matching getToken, which treats
        // only times before now as expired.
        return mToken != null && mToken.getExpireTime() >= System.currentTimeMillis();
    }

    public void clearToken() {
        setToken(null);
    }

    public void renewIfNeeded() {
        // Nothing is started while a fetch is in flight; its result will replace the token.
        if (mFetching) {
            return;
        }
        if (!hasValidToken()) {
            // The invalid token is cleared first so listeners see null before the new fetch
            // starts.
            clearToken();
            fetchTokenFrom(null, "renew");
        } else if (mToken != null && mToken.getExpireTime() - System.currentTimeMillis() < RENEW_THRESHOLD_MS) {
            ImLog.info(TAG, "token is almost expired, renew now.");
            fetchTokenFrom(null, "renew");
        }
    }

    public void addListener(TokenListener listener) {
        if (listener != null) {
            // A set, so adding the same listener twice still gives one call per change.
            mListeners.add(listener);
        }
    }

    public void removeListener(TokenListener listener) {
        if (listener != null) {
            mListeners.remove(listener);
        }
    }

    public interface TokenListener {

        /**
         * Token 变化回调
         * @param newToken token
         */
        void onTokenChanged(@android.support.annotation.Nullable Token newToken);

    }

}
