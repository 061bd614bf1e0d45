/*
 * Maps challenge response codes to handlers: 54000 and 54001 go to AuthUrlHandler, and 50022 and
 * 50023 go to MobileAuthHandler. handle builds a fresh handler for each call, injects the page
 * router and callback, and returns that handler's FutureTask. It returns null when no handler
 * applies or creation throws. A handler opens a page (or, for mobile auth, first tries the
 * callback), writes the page's result into the request body, and only then submits the FutureTask
 * to the network task pool. The task then re-sends the request under the same API name. Callers
 * waiting on the task block until it is submitted and runs.
 */
package com.renlaro.app.libraries.channel;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;

import cn.gardero.accountsdk.base.taskpool.TaskMode;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 指定某个错误码触发某种类型(authUrl、mobileAuth)的挑战
 */
public class AuthDispatcher implements AuthHandler {
    /**
     * Log tag shared by the dispatcher and both handlers.
     */
    private static final String TAG = "BG-NETWORK";

    private PageRouter pageLauncher;
    private ActionHandler callback;

    /**
     * Keyed by response code; get returns null for an unregistered code, which handle treats as no
     * challenge.
     */
    private SparseArray<Class<? extends BaseAuthHandler>> handlers = new SparseArray<Class<? extends BaseAuthHandler>>();

    /**
     * All four codes are registered here; putting an existing code again would replace its handler
     * class.
     */
    public AuthDispatcher(PageRouter launcher) {
        this.pageLauncher = launcher;

        // 注册need authUrl的错误码
        handlers.put(AuthUrlHandler.CODE_AUTH_URL, AuthUrlHandler.class);
        handlers.put(AuthUrlHandler.CODE_AUTH_URL_RETRY, AuthUrlHandler.class);

        // 注册need mobileAuth的错误码
        handlers.put(MobileAuthHandler.CODE_MOBILE_AUTH_RETRY, MobileAuthHandler.class);
        handlers.put(MobileAuthHandler.CODE_MOBILE_AUTH, MobileAuthHandler.class);
    }

    /**
     * Passed to every new handler; only MobileAuthHandler reads it, and while it is null the
     * native mobile flow is skipped.
     */
    public void setCallback(ActionHandler callback) {
        this.callback = callback;
    }

    /**
     * Returns null for a null response, for an unknown code, or when the handler cannot be built
     * or throws.
     */
    @Override
    public FutureTask<Response> handle(ApiRequest request, JSONObject body, Response response) {
        if (response == null) {
            return null;
        }

        Class<? extends BaseAuthHandler> clazz = handlers.get(response.getCode());
        if (clazz != null) {
            try {
                // newInstance needs the handler's no-argument constructor. A new instance per call
                // keeps challenges from sharing state. The setters return the same object, so the
                // chain configures the handler and then runs it.
                return clazz.newInstance().setPageLauncher(pageLauncher).setCallback(callback).handle(request, body, response);
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure here is printed and becomes null, the same result as an unknown
                // code.
                return null;
            }
        }

        return null;
    }

    /**
     * Base class holding the router and callback that AuthDispatcher injects; the setters return
     * this so calls can be chained.
     */
    static abstract class BaseAuthHandler implements AuthHandler {
        protected PageRouter pageLauncher;

        protected ActionHandler callback;

        protected BaseAuthHandler setPageLauncher(PageRouter launcher) {
            this.pageLauncher = launcher;
            return this;
        }

        protected BaseAuthHandler setCallback(ActionHandler callback) {
            this.callback = callback;
            return this;
        }
    }

    /**
     * Opens the authUrl from the response data in a page, adds the returned authCode to the body,
     * and re-sends the request.
     */
    static class AuthUrlHandler extends BaseAuthHandler {
        static final int CODE_AUTH_URL = 54000;
        static final int CODE_AUTH_URL_RETRY = 54001;

        static final String AUTH_URL_KEY = "authUrl";

        @Override
        public FutureTask<Response> handle(final ApiRequest request, final JSONObject body, Response response) {
            // The code is checked again so that a direct call with any other code returns null.
            if (response == null || (response.getCode() != CODE_AUTH_URL && response.getCode() != CODE_AUTH_URL_RETRY)) {
                return null;
            }

            // The null fallback means a missing authUrl key ends the challenge here, with a
            // warning and no page opened.
            final String authUrl = response.getData().optString(AUTH_URL_KEY, null);
            if (authUrl == null) {
                LogUtils.warn(TAG, "不带authUrl，不能挑战");
                return null;
            }

            // Appends the redirect_uri set through RedirectUriHolder.setRedirectUri.
            final String url = RedirectUriHolder.appendRedirectUri(authUrl);

            // 挑战中需要挑起一个WebView让用户操作，最后拿到操作结果后，重新发一遍请求
            final FutureTask<Response> task = new FutureTask<Response>(
                new Callable<Response>() {
                    @Override
                    public Response call() throws Exception {
                        LogUtils.info(TAG, "挑战完成后重新发一遍请求");
                        // Reads body when it runs, and by then onResult has added authCode to it;
                        // nothing runs until the callback submits the task.
                        return ApiRequest.request(request.getApiName(), body);
                    }
                });

            LogUtils.info(TAG, "打开一个WebView，加载挑战，等待挑战完成");

            // This page gets no extra options, unlike the mobile-auth page.
            pageLauncher.open(url, Bundle.EMPTY, new JsonCallback() {
                @Override
                public void onResult(JSONObject data) {
                    LogUtils.info(TAG, "挑战完成，页面关闭");
                    String authCode = extractAuthCode(data);
                    if (authCode != null) {
                        try {
                            // authCode must be in body before the task is submitted, because the
                            // Callable sends body as it is when it runs.
                            body.put("authCode", authCode);
                            // This is the only place the task is submitted, so only this path
                            // releases callers waiting on it.
                            cn.gardero.accountsdk.base.taskpool.TaskPool.execute(TaskMode.NETWORK, task);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // No task is submitted on this branch; DebugCheck.fail flags it as
                        // unexpected.
                        cn.gardero.accountsdk.base.util.DebugCheck.fail("不会走到这个分支的，即使没有authCode返回，客户端也会mock一个");
                    }
                }
            });

            // Returned at once, before the page closes; its result exists only after onResult
            // submits it.
            return task;
        }

        /**
         * Example: {"success":true,"authCode":"abc"} gives "abc"; success false, a missing
         * authCode or an empty authCode gives null.
         */
        private String extractAuthCode(JSONObject data) {
            if (data.optBoolean("success", false)) {
                String authCode = data.optString("authCode", null);
                if (!TextUtils.isEmpty(authCode)) {
                    return authCode;
                }
            }

            return null;
        }
    }

    /**
     * Offers a native flow through the callback first, falls back to the mobileAuthUrl page, then
     * re-sends the request with either an auth code or a vendor token.
     */
    static class MobileAuthHandler extends BaseAuthHandler {
        static final int CODE_MOBILE_AUTH_RETRY = 50023;
        static final int CODE_MOBILE_AUTH = 50022;

        static final String MOBILE_AUTH_URL_KEY = "mobileAuthUrl";

        /**
         * The Callable wrapped by the FutureTask; payload is the same body object that the put
         * methods fill, and response is the original challenge response, returned on cancel.
         */
        class MobileAuthTask implements Callable<Response> {

            final ApiRequest request;
            final JSONObject payload;
            final Response response;

            /**
             * Once set, execute returns the original response instead of re-sending.
             */
            boolean cancelled;

            MobileAuthTask(ApiRequest request, JSONObject body, Response response) {
                this.request = request;
                this.payload = body;
                this.response = response;
            }

            /**
             * tokenType 2 marks the code form of the result.
             */
            public void putAuthCode(String authCode) {
                try {
                    payload.put("tokenType", 2);
                    payload.put("mobileAuthCode", authCode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            /**
             * tokenType 1 marks the token form, sent with its type and vendor name.
             */
            public void putAuthToken(String authType, String authToken, String vendor) {
                try {
                    payload.put("tokenType", 1);
                    payload.put("mobileAuthType", authType);
                    payload.put("mobileAuthToken", authToken);
                    payload.put("vendorName", vendor);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            public void cancel() {
                this.cancelled = true;
            }

            @Override
            public Response call() throws Exception {
                return execute();
            }

            /**
             * Example: a cancelled task returns the original 50022 or 50023 response unchanged, so
             * waiters get the failed challenge without a second request.
             */
            public Response execute() {
                if (cancelled) {
                    return response;
                }

                LogUtils.info(TAG, "手机认证完成后重新发一遍请求");
                Response retryResponse = ApiRequest.request(request.getApiName(), payload);
                // A failed retry that carried mobileAuthToken sets k_disable_mobile_auth, and from
                // then on handle skips the native callback and opens the page directly. A null
                // retry response sets nothing and is returned as null.
                if (retryResponse != null
                    && !retryResponse.isSuccess()
                    && payload.has("mobileAuthToken")) {
                    // 携带mobileAuthToken，依然没有认证成功时，关闭让客户端发mobileAuthToken的功能
                    cn.gardero.accountsdk.base.util.LocalStore.putBoolean("k_disable_mobile_auth", true);
                }

                return retryResponse;
            }
        }

        /**
         * Returns the FutureTask at once; it is submitted only when the native flow or the page
         * reports back.
         */
        @Override
        public FutureTask<Response> handle(final ApiRequest request, final JSONObject body, final Response response) {
            if (response == null ||
                (response.getCode() != CODE_MOBILE_AUTH && response.getCode() != CODE_MOBILE_AUTH_RETRY)) {
                return null;
            }

            // mobileAuthUrl是用来做手机认证的地址
            final String authUrl = response.getData().optString(MOBILE_AUTH_URL_KEY, null);
            // A missing mobileAuthUrl ends the challenge with null before any UI opens.
            if (authUrl == null) {
                LogUtils.warn(TAG, "不带mobileAuthUrl，不能手机认证");
                return null;
            }

            // Adds is_new=1 first, then the redirect_uri set through
            // RedirectUriHolder.setAltRedirectUri.
            final String url = RedirectUriHolder.appendAltRedirectUri(cn.gardero.accountsdk.base.util.UrlUtils.appendQueryParam(authUrl, "is_new", "1"));
            final MobileAuthTask task = new MobileAuthTask(request, body, response);
            // The raw FutureTask wraps the same MobileAuthTask instance, so callbacks can still
            // fill it or cancel it before submitting.
            final FutureTask futureTask = new FutureTask(task);
            LogUtils.info(TAG, "打开一个WebView，加载手机认，等待手机认完成");

            // The same options go to the native flow and to the page: show_top_bar true and
            // cancelable false.
            final Bundle payload = new Bundle();
            payload.putBoolean("show_top_bar", true);
            payload.putBoolean("cancelable", false);

            // The native flow is tried only when a callback is set and k_disable_mobile_auth is
            // unset; execute sets that flag after a failed token retry.
            if (callback != null && !cn.gardero.accountsdk.base.util.LocalStore.getBoolean("k_disable_mobile_auth", false)) {
                callback.handle(payload, new JsonCallback() {
                    @Override
                    public void onResult(JSONObject data) {
                        LogUtils.info(TAG, "手机认完成，Native页面关闭 ~");
                        int code = data.optInt("code");
                        // Code -11 counts as going back: the task is cancelled but still
                        // submitted, so waiters receive the original response.
                        boolean isBack = code == -11;
                        if (isBack) {
                            task.cancel();
                            cn.gardero.accountsdk.base.taskpool.TaskPool.execute(TaskMode.NETWORK, futureTask);
                            return;
                        }

                        // A usable code or token submits the re-send; otherwise control falls
                        // through to the page.
                        boolean success = handleAuthResult(task, data);
                        if (success) {
                            cn.gardero.accountsdk.base.taskpool.TaskPool.execute(TaskMode.NETWORK, futureTask);
                            return;
                        }

                        // 降级到URL授权
                        openH5Page(url, task, futureTask, payload);
                    }
                });
            } else {
                // 降级到URL授权
                openH5Page(url, task, futureTask, payload);
            }

            return futureTask;
        }

        /**
         * Page fallback. A failed or empty result cancels the task, but the task is submitted in
         * every case, so waiters are always released.
         */
        private void openH5Page(String url, final MobileAuthTask task, final FutureTask futureTask, Bundle payload) {
            pageLauncher.open(url, payload, new JsonCallback() {
                @Override
                public void onResult(JSONObject data) {
                    LogUtils.info(TAG, "手机认完成，H5页面关闭 ~");
                    boolean success = handleAuthResult(task, data);
                    if (!success) {
                        task.cancel();
                    }

                    cn.gardero.accountsdk.base.taskpool.TaskPool.execute(TaskMode.NETWORK, futureTask);
                }
            });
        }

        /**
         * Returns true after writing into the task when success is true and either
         * mobile_auth_code is non-empty, or mobile_auth_token, auth_type and vendor are all
         * non-empty. The code wins when both are present. Example: success with a token and vendor
         * but no auth_type returns false.
         */
        private boolean handleAuthResult(MobileAuthTask task, JSONObject data) {
            if (data.optBoolean("success", false)) {
                String authCode = data.optString("mobile_auth_code", null);
                String authToken = data.optString("mobile_auth_token", null);
                String authType = data.optString("auth_type", null);
                String vendorName = data.optString("vendor", null);
                String code = data.optString("code", null);
                String errorMsg = data.optString("error_msg", null);

                // A non-empty code is masked as *** in the log; an empty one logs as blank.
                if (ChannelLogger.isEnabled()) {
                    LogUtils.info(TAG, "页面返回 authCode:" + (TextUtils.isEmpty(authCode) ? "" : "***") + " - code:" + code + " - " + errorMsg);
                }

                if (!TextUtils.isEmpty(authCode)) {
                    task.putAuthCode(authCode);
                    return true;
                }

                if (!TextUtils.isEmpty(authToken) && !TextUtils.isEmpty(authType) && !TextUtils.isEmpty(vendorName)) {
                    task.putAuthToken(authType, authToken, vendorName);
                    return true;
                }
            }

            return false;
        }
    }
}
