package com.renlaro.app.account.impl;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.renlaro.app.businessbase.modelapi.account.bean.SelectableItem;
import com.renlaro.app.libraries.channel.AccountService;
import com.renlaro.app.libraries.channel.ChannelHost;
import com.renlaro.app.libraries.channel.EmptyResponse2;
import com.renlaro.app.libraries.channel.HttpClient;
import com.renlaro.app.libraries.channel.Interceptor;
import com.renlaro.app.libraries.channel.ProfileUpdateCallback;
import com.renlaro.app.libraries.channel.ServiceLocator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Job 1 (expired ticket): a CORE answer with code 4001001 to a logged-in user logs out and logs in
 * again; any other code leaves the account alone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TicketTimeoutInterceptorTest {

    private static EmptyResponse2 answer(final int code) {
        final HttpClient request = HttpClient.create().setHostName(ChannelHost.CORE.getCurrentHost());
        return new TicketTimeoutInterceptor().intercept2(new Interceptor.Chain() {
            @Override
            public EmptyResponse2 proceed(HttpClient r) {
                EmptyResponse2 response = EmptyResponse2.parseResponse(r, 200,
                        ("{\"state\":{\"code\":" + code + ",\"msg\":\"m\"},\"data\":{}}").getBytes());
                return response;
            }

            @Override
            public HttpClient getRequest() {
                return request;
            }
        });
    }

    @After
    public void dropAccountService() {
        ServiceLocator.setAccountService(null);
    }

    @Test
    public void expiredTicketLogsOutAndInAgain() {
        final List<String> calls = new ArrayList<>();
        ServiceLocator.setAccountService((AccountService) Proxy.newProxyInstance(
                AccountService.class.getClassLoader(), new Class<?>[]{AccountService.class},
                (proxy, method, args) -> {
                    calls.add(method.getName());
                    if ("logout".equals(method.getName())) {
                        assertEquals("ticket_timeout", ((SelectableItem) args[0]).getName());
                        ((ProfileUpdateCallback) args[1]).onSuccess();
                    }
                    return "isLogin".equals(method.getName()) ? true : null;
                }));

        answer(2000000);
        assertEquals("[]", calls.toString());
        answer(4001001);
        assertEquals("[isLogin, logout, login]", calls.toString());
    }
}
