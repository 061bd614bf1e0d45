/*
 * Answers mocked network calls by method name. mock logs the request, picks one of five parse
 * methods on an AccountApi delegate by exact match on the method string, and hands it the request
 * parameters unchanged.
 */
package com.renlaro.app.account.impl;

import android.util.Pair;

import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.MockProvider;
import com.renlaro.app.libraries.channel.PushMessageParser;
import com.renlaro.app.libraries.channel.Response;

import org.json.JSONObject;

public class BusinessProxyAdapter implements MockProvider {
    private static final String LOG_TAG = "BusinessAdapter-";

    /**
     * Created along with the adapter and used by every call; through this field type only the
     * parser methods are reachable.
     */
    private PushMessageParser delegate = new AccountApi();

    @Override
    public Pair<Boolean, ? extends Response> mock(String method, JSONObject requestParams) {
        LogFacade.infoObject(LOG_TAG + "开始网络代理：" + method, requestParams);
        Response response;
        switch (method) {

            case "account.auto.loginWithServiceTicket":
                response = delegate.parseChat(requestParams);
                break;

            case "user.personality.getBasicInfoByServiceTicket":
                response = delegate.parseGame(requestParams);
                break;

            case "account.moblie.sendSmsCode":
                response = delegate.parseNotice(requestParams);
                break;

            case "account.moblie.loginWithSmsCode":
                response = delegate.parseBroadcast(requestParams);
                break;

            case "account.moblie.loginWithMobileAuth":
                response = delegate.parseSystem(requestParams);
                break;

            // An unknown method yields a null response, yet the returned pair still carries true.
            default:
                response = null;
                break;
        }

        return new Pair<>(true, response);
    }

}
