/*
 * Startup step for the account module: it creates an AccountAdapter as the AccountService,
 * registers it with ServiceLocator, starts login with an AccountStateNotifier, adds a
 * TicketTimeoutInterceptor to the shared NetClient and then reports success to the callback.
 */
package com.renlaro.app.account;

import android.app.Application;

import com.renlaro.app.account.impl.AccountAdapter;
import com.renlaro.app.account.impl.AccountStateNotifier;
import com.renlaro.app.account.impl.TicketTimeoutInterceptor;
import com.renlaro.app.libraries.channel.AccountService;
import com.renlaro.app.libraries.channel.InitTask;
import com.renlaro.app.libraries.channel.InitTaskCallback;
import com.renlaro.app.libraries.channel.NetClient;
import com.renlaro.app.libraries.channel.ServiceLocator;

public class AccountIniter extends InitTask {
    @Override
    protected String getTaskName() {
        return "AccountIniter";
    }

    @Override
    protected void execute(Application context, InitTaskCallback callback) {
        AccountService accountService = new AccountAdapter();
        // Registering first puts the service in ServiceLocator before login starts.
        ServiceLocator.setAccountService(accountService);
        accountService.startLogin(context, new AccountStateNotifier());

        NetClient.getInstance().addInterceptor(6, new TicketTimeoutInterceptor());

        callback.onSuccess();
    }
}
