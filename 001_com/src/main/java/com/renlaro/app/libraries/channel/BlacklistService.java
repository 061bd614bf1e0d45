/*
 * Exposes blacklist operations behind a login step and forwards follow requests to FollowHelper.
 * Every blacklist method wraps its matching run helper in a Runnable and passes it to
 * requireLogin, which runs it only after the account service reports a successful login. The
 * helper then delegates to the BlacklistNetwork held in blacklistApi.
 */
package com.renlaro.app.libraries.channel;

import com.renlaro.app.businessbase.modelapi.account.bean.LoginOptions;
import com.renlaro.app.businessbase.modelapi.user.pojo.BlackCheckResult;
import com.renlaro.app.businessbase.modelapi.user.pojo.BlackListPageResult;

public class BlacklistService implements BlacklistServiceApi {

    /**
     * Created per service instance; all blacklist requests go through this one network client.
     */
    private BlacklistApi blacklistApi = new BlacklistNetwork();


    @Override
    public void follow(boolean isFollow, long userId, DataResultCallback<Boolean> callback) {
        // Not wrapped in requireLogin, because FollowHelper checks login state and prompts on its
        // own.
        FollowHelper.follow(isFollow, userId, callback);
    }

    private void runAddBlacklist(long userId, ServiceResultCallback callback) {
        blacklistApi.addBlacklist(userId, callback);
    }

    @Override
    public void addBlacklist(long userId, ServiceResultCallback callback) {
        // The lambda captures userId and callback so they are still available once login
        // completes.
        requireLogin(() -> runAddBlacklist(userId, callback));
    }

    private void runRemoveBlacklist(long userId, ServiceResultCallback callback) {
        blacklistApi.removeBlacklist(userId, callback);
    }

    @Override
    public void removeBlacklist(long userId, ServiceResultCallback callback) {
        requireLogin(() -> runRemoveBlacklist(userId, callback));
    }

    private void runQueryBlacklist(int page, int size, ServiceResultCallback callback) {
        blacklistApi.queryBlacklist(page, size, callback);
    }

    @Override
    public void queryBlacklist(int page, int size, ServiceResultCallback<BlackListPageResult> callback) {
        requireLogin(() -> runQueryBlacklist(page, size, callback));
    }

    private void runCheckInBlacklist(long userId, ServiceResultCallback callback) {
        blacklistApi.checkInBlacklist(userId, callback);
    }

    @Override
    public void checkInBlacklist(long userId, ServiceResultCallback<BlackCheckResult> callback) {
        requireLogin(() -> runCheckInBlacklist(userId, callback));
    }

    private void runCheckBlacklistedByMe(long userId, ServiceResultCallback callback) {
        blacklistApi.checkBlacklistedByMe(userId, callback);
    }

    @Override
    public void checkBlacklistedByMe(long userId, ServiceResultCallback<BlackCheckResult> callback) {
        requireLogin(() -> runCheckBlacklistedByMe(userId, callback));
    }

    /**
     * Calls login with the black_relationship scene every time, with no login-state check here.
     * Only onSuccess runs the action; on error or cancel the action is dropped and the caller's
     * callback is not invoked.
     */
    private void requireLogin(Runnable action) {
        ServiceLocator.getAccountService().login(LoginOptions.create("black_relationship"), new BindPhoneCallback() {
            @Override
            public void onSuccess() {
                action.run();
            }

            @Override
            public void onError(String scene, int code, String message) {
            }

            @Override
            public void onCancel() {
            }
        });
    }
}
