/*
 * Exposes real-name checks to other modules through RealNameService. checkRealNameStatus answers
 * with one of the STATUS_ codes; it asks the account service first and queries the server only
 * when the user is logged in. openRealNameAuth opens the auth page and relays the integer that
 * page returns. Both return without doing anything when given a null callback.
 */
package com.renlaro.app.modules.aliyunauth;

import android.os.Bundle;
import android.webkit.ValueCallback;

import cn.belrador.genericframework.basic.IResultListener;

import com.renlaro.app.libraries.channel.RealNameService;
import com.renlaro.app.libraries.channel.PageType;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.modules.aliyunauth.pojo.AuthInfo;

public class RealNameAuthProvider implements RealNameService, RealNameConstants {
    private final RealNameAuthService authService = new RealNameAuthService();

    /**
     * 是否已实名
     *
     * @param callback 回调. 1 未登录, 2 错误, 3 认证过, 4 未认证
     */
    @Override
    public void checkRealNameStatus(ValueCallback<Integer> callback) {
        if (callback == null) return;

        // A user who is not logged in gets 1 at once, and no request is sent.
        if (!ServiceLocator.getAccountService().isLoggedIn()) {
            callback.onReceiveValue(STATUS_NOT_LOGIN);
            return;
        }

        authService.fetchAuthInfo(new DataResultCallback<AuthInfo>() {
            @Override
            public void onSuccess(AuthInfo result) {
                // Both flags must be true. A real person who is not an adult still gets
                // STATUS_UNVERIFIED (4).
                if (result.isRealperson && result.isAdult) {
                    callback.onReceiveValue(STATUS_VERIFIED);
                } else {
                    callback.onReceiveValue(STATUS_UNVERIFIED);
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                callback.onReceiveValue(STATUS_ERROR);
            }
        });

    }

    @Override
    public void openRealNameAuth(ValueCallback<Integer> callback) {
        if (callback == null) return;

        PageType.realnameAuthPage.createAction()
                .setResultListener(new IResultListener() {
                    @Override
                    public void onResult(Bundle bundle) {
                        if (bundle != null) {
                            // Reads the key that RealnameAuthFragment.exitWithResult writes
                            // (RESULT_BACK 100 or RESULT_DONE 101); a null bundle means the
                            // callback is never called.
                            callback.onReceiveValue(bundle.getInt("result"));
                        }
                    }
                })
                .jumpTo();
    }
}
