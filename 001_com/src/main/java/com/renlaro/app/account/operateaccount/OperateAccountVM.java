/*
 * Holds the state for the operate-account screen and runs its two requests to the CORE host.
 * loadAccountList fetches the list and drives the content state and account list. switchAccount
 * logs in with an account's token, shows loading meanwhile, and saves the returned user id and
 * ticket as the stored login session. Results arrive through callbacks that update LiveData, which
 * the fragment observes.
 */
package com.renlaro.app.account.operateaccount;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.text.TextUtils;

import cn.gardero.accountsdk.base.util.CollectionUtils;

import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.account.base.LoginSession;
import com.renlaro.app.businessbase.basemvvm.BaseViewModel;
import com.renlaro.app.businessbase.ui.StateView;
import com.renlaro.app.libraries.channel.AppContext;
import com.renlaro.app.libraries.channel.ChannelHost;
import com.renlaro.app.libraries.channel.NetClient;
import com.renlaro.app.libraries.channel.HttpClient;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.libraries.channel.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class OperateAccountVM extends BaseViewModel {

    private MutableLiveData<StateView.ContentState> contentState;
    private MutableLiveData<List<OperateAccountList.OperateAccount>> accountList;
    private MutableLiveData<Boolean> loading;

    /**
     * These starting values give observers the CONTENT state, an empty list and no loading before
     * any request finishes.
     */
    public OperateAccountVM() {
        this.contentState = new MutableLiveData<>();
        this.accountList = new MutableLiveData<>();
        this.loading = new MutableLiveData<>();
        this.contentState.setValue(StateView.ContentState.CONTENT);
        this.accountList.setValue(new ArrayList<>());
        this.loading.setValue(false);
    }

    public LiveData<StateView.ContentState> getContentState() {
        return this.contentState;
    }

    public LiveData<Boolean> getLoading() {
        return this.loading;
    }

    public LiveData<List<OperateAccountList.OperateAccount>> getAccountList() {
        return this.accountList;
    }

    public void loadAccountList() {
        this.contentState.setValue(StateView.ContentState.LOADING);
        HttpClient requestBuilder =
            HttpClient.newBuilder().setHost(ChannelHost.CORE).setPath("/client/1/account.querySmurfList");
        NetClient.getInstance().requestAsync(requestBuilder, new DataResultCallback<OperateAccountList>() {
            @Override
            public void onSuccess(OperateAccountList data) {
                // A null result or an empty list keeps the previous list and only shows a toast;
                // either way the state returns to CONTENT.
                if (data == null || CollectionUtils.isCollectionEmpty(data.getList())) {
                    OperateAccountVM.this.contentState.setValue(StateView.ContentState.CONTENT);
                    ToastUtils.showAppShortToast("该账号下没有小号");
                } else {
                    OperateAccountVM.this.contentState.setValue(StateView.ContentState.CONTENT);
                    OperateAccountVM.this.accountList.setValue(data.getList());
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                // A failure sets ERROR and keeps the previous list.
                OperateAccountVM.this.contentState.setValue(StateView.ContentState.ERROR);
            }
        });
    }

    public void switchAccount(final OperateAccountList.OperateAccount operateAccount, final Observer<Boolean> onSwitchComplete) {
        // A null account or empty token shows a toast without sending a request, and
        // onSwitchComplete is never called.
        if (operateAccount != null && !TextUtils.isEmpty(operateAccount.getToken())) {
            this.loading.setValue(true);
            HttpClient requestBuilder = HttpClient.newBuilder().setHost(ChannelHost.CORE)
                .setPath("/client/1/account.loginWithSmurfToken").addParam("token", operateAccount.getToken());
            NetClient.getInstance().requestAsync(requestBuilder, new DataResultCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject data) {
                    OperateAccountVM.this.loading.setValue(false);
                    // The reply's userId and cgTicket fields become the new LoginSession.
                    long userId = data.getLong("userId");
                    String serviceTicket = data.getString("cgTicket");
                    LoginSession session = new LoginSession();
                    session.setUserId(userId);
                    session.setServiceTicket(serviceTicket);
                    // This only writes preferences, replacing the stored session with its toString
                    // form; the fragment's dialog then offers to end the process.
                    AppContext.getInstance().getPreferences().putString("ac_login_session_disk_key", session.toString());
                    // Called with true, and only on success after the session is saved.
                    onSwitchComplete.onChanged(true);
                }

                @Override
                public void onFailure(String errorCode, String errorMsg) {
                    OperateAccountVM.this.loading.setValue(false);
                    // The toast joins code and message with a colon, so code 500 and message
                    // timeout show 500:timeout; onSwitchComplete is not called.
                    ToastUtils.showAppShortToast(errorCode + ":" + errorMsg);
                }
            });
        } else {
            ToastUtils.showAppShortToast("非法Token，切换失败");
        }
    }
}
