package com.renlaro.app.account.impl;

import android.text.TextUtils;

import com.renlaro.app.businessbase.modelapi.account.bean.LoginOptions;
import com.renlaro.app.businessbase.modelapi.account.bean.LogoutOptions;
import com.renlaro.app.libraries.channel.ChannelHost;
import com.renlaro.app.libraries.channel.NetResponse;
import com.renlaro.app.libraries.channel.Interceptor;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.ProfileUpdateCallback;
import com.renlaro.app.libraries.channel.HttpClient;
import com.renlaro.app.libraries.channel.ServiceLocator;

/**
 * Checks responses from the CORE and NON_CORE hosts for an expired-ticket code and, when it
 * appears, logs out (ticket_timeout) and logs in again.
 */
public class TicketTimeoutInterceptor implements Interceptor {

    /**
     * Response code meaning the service ticket has expired.
     */
    private final static int TICKET_TIMEOUT_CODE = 4001001;

    /**
     * The request always proceeds first; the check only reads the response and returns it
     * unchanged.
     */
    @Override
    public NetResponse intercept(Chain chain) {
        HttpClient request = chain.getRequest();
        NetResponse response = chain.proceed(request);

        // Only requests to the CORE or NON_CORE host (their addresses, as requests carry them) are
        // checked; all others pass straight through.
        if (TextUtils.equals(request.getHost(), ChannelHost.CORE.getDefaultHost())
            || TextUtils.equals(request.getHost(), ChannelHost.NON_CORE.getDefaultHost())) {
            // Without a state there is no code to check, so the response is returned as is.
            if (response == null || response.getError() == null) {
                return response;
            }
            // Needs both the timeout code and a bound phone. The account service is called here
            // before the null check below, so that check cannot guard this call.
            if (response.getError().getCode() == TICKET_TIMEOUT_CODE && ServiceLocator
                .getAccountService().isLogin()) {
                LogFacade.warnObject("Account-Tickettimeout", "Ticket过期，账号踢出");
                if (ServiceLocator.getAccountService() != null) {
                    ServiceLocator.getAccountService()
                        .logout(LogoutOptions.createForced("ticket_timeout", true),
                            new ProfileUpdateCallback() {
                                @Override
                                public void onSuccess() {
                                    // Runs only after the logout succeeds; a failure does
                                    // nothing.
                                    ServiceLocator.getAccountService().login(LoginOptions.create("ticket_timeout"),
                                        null);
                                }

                                @Override
                                public void onFailure() {
                                }
                            });
                }
            }
        }

        return response;
    }
}
