/*
 * Serves account requests from web pages. getAccountInfo answers synchronously, while login and
 * logout go through the account service's asynchronous calls and report back through the bridge
 * callback. Both login paths and getAccountInfo describe the user with buildAccountInfo, which
 * reads the account service's state at the moment it is called. A forced login first logs out and
 * starts a fresh login only if logout succeeds. Other methods fall back to the base class, where a
 * null sync result makes the callback report failure.
 */
package com.renlaro.app.libraries.channel;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.businessbase.modelapi.account.bean.LoginOptions;
import com.renlaro.app.businessbase.modelapi.account.bean.LogoutOptions;

@BridgeHandler.BridgeMethods(methods = {
        AccountBridgeHandler.METHOD_GET_ACCOUNT_INFO,
        AccountBridgeHandler.METHOD_LOGIN,
        AccountBridgeHandler.METHOD_LOGOUT})
public class AccountBridgeHandler extends AbstractBridgeHandler {
    public static final String METHOD_LOGIN = "login";
    public static final String METHOD_LOGOUT = "logout";
    public static final String METHOD_GET_ACCOUNT_INFO = "getAccountInfo";
    // Key in a login call's args that holds an object of options such as forceLogin.
    private static final String KEY_LOGIN_INFO = "loginInfo";
    private static final String KEY_FORCE_LOGIN = "forceLogin";

    @Override
    public Object handleSync(BridgeContainer container, String method, JSONObject args) {
        // getAccountInfo returns the account fields at top level and a second copy under "data".
        // Example: when logged in, the result is {userId, userName, serviceTicket, code:1,
        // data:{the same four}}. When logged out, both levels are empty and there is no code
        // field.
        if (METHOD_GET_ACCOUNT_INFO.equals(method)) {
            JSONObject temp = buildAccountInfo();
            // The clone keeps the outer object separate from temp, so putting temp under "data"
            // does not make temp contain itself.
            JSONObject result = temp.clone();
            result.put("data", temp);
            return result;
        } else {
            return null;
        }
    }

    // Logs out, then logs in again. If logout fails, a retry toast is shown and failure is
    // reported without any login attempt.
    private void loginForcibly(final BridgeCallback callback) {
        ServiceLocator.getAccountService().logout(LogoutOptions.create("bridge"),
                new ProfileUpdateCallback() {
                    @Override
                    public void onSuccess() {
                        ServiceLocator.getAccountService().login(LoginOptions.create("bridge"), new BindPhoneCallback() {
                            @Override
                            public void onSuccess() {
                                // Account info is rebuilt after login succeeds, so it carries the
                                // newly logged-in user.
                                callback.onResult(true, "", buildAccountInfo());
                            }

                            @Override
                            public void onError(String tag, int code, String msg) {
                                callback.onResult(false, msg, null);
                            }

                            @Override
                            public void onCancel() {
                                // Cancelling the login reports failure with the message
                                // "cancelled" and no data.
                                callback.onResult(false, "cancelled", null);
                            }
                        });
                    }

                    @Override
                    public void onFailure() {
                        ToastUtils.showAppShortToast("操作失败，请重试");
                        callback.onResult(false, "", null);
                    }
                });
    }

    @Override
    public void handleAsync(@NonNull final BridgeContainer container, final String method, final JSONObject args, final BridgeCallback callback) {
        if (METHOD_LOGIN.equals(method)) {
            if (args != null && args.getJSONObject(KEY_LOGIN_INFO) != null) {
                JSONObject loginInfo = args.getJSONObject(KEY_LOGIN_INFO);
                // containsKey is checked first because getBoolean yields a Boolean that is null
                // for a missing key, and unboxing it in the && would throw. Forcing applies only
                // when a user is already logged in; otherwise the normal login below runs.
                if (loginInfo.containsKey(KEY_FORCE_LOGIN) && loginInfo.getBoolean(KEY_FORCE_LOGIN)
                        && ServiceLocator.getAccountService().isLoggedIn()) {
                    loginForcibly(callback);
                    return;
                }
            }
            ServiceLocator.getAccountService().login(LoginOptions.create("bridge"), new BindPhoneCallback() {
                @Override
                public void onSuccess() {
                    callback.onResult(true, "", buildAccountInfo());
                }

                @Override
                public void onError(String tag, int code, String msg) {
                    callback.onResult(false, msg, null);
                }

                @Override
                public void onCancel() {
                    callback.onResult(false, "cancelled", null);
                }
            });
        } else if (METHOD_LOGOUT.equals(method)) {
            // Logout from the bridge is tagged "h5", unlike the "bridge" tag that the forced login
            // uses.
            ServiceLocator.getAccountService().logout(LogoutOptions.create("h5"), new ProfileUpdateCallback() {
                @Override
                public void onSuccess() {
                    callback.onResult(true, "", null);
                }

                @Override
                public void onFailure() {
                    callback.onResult(false, "", null);
                }
            });
        } else {
            super.handleAsync(container, method, args, callback);
        }
    }

    // Builds a new object on every call. When logged out, the object is empty, so callers see no
    // code field rather than a failure code.
    private static JSONObject buildAccountInfo() {
        JSONObject result = new JSONObject();
        if (ServiceLocator.getAccountService().isLoggedIn()) {
            result.put("userId", ServiceLocator.getAccountService().getUserId());
            result.put("userName", ServiceLocator.getAccountService().getUserName());
            result.put("serviceTicket", ServiceLocator.getAccountService().getServiceTicket());
            result.put("code", 1);
        }
        return result;
    }
}
