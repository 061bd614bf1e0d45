/*
 * Confirmation page for logging in on the web. Tapping the login text sends the "token" and "from"
 * extras as parameters to the qrcodeLogin path on the core host, with a loading dialog shown until
 * the asynchronous callback arrives. On success it toasts and goes back. On failure it dismisses
 * the dialog and toasts the error's display message, leaving the page open for another try. The
 * close icon and cancel text go back without any request.
 */
package com.renlaro.app.account.loginconfirm;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renlaro.app.account.R;
import com.renlaro.app.account.databinding.AccountWebLoginConfirmBinding;
import com.renlaro.app.businessbase.gundamadapter.BaseBizRootViewFragment;
import com.renlaro.app.businessbase.ui.dialog.LoadingDialog;
import com.renlaro.app.libraries.base.navigation.Navigation;
import com.renlaro.app.libraries.channel.BundleUtils;
import com.renlaro.app.libraries.channel.ChannelHost;
import com.renlaro.app.libraries.channel.HttpClient;
import com.renlaro.app.libraries.channel.NetClient;
import com.renlaro.app.libraries.channel.NetError;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.libraries.channel.ToastUtil;

/**
 * 网页登录确认
 *
 */
public class WebLoginConfirmFragment extends BaseBizRootViewFragment {

    /**
     * Assigned in createContentView and dereferenced in onContentViewCreated, so it depends on the
     * base fragment calling them in that order.
     */
    private AccountWebLoginConfirmBinding binding;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.account_web_login_confirm, container, false);
        return binding.getRoot();
    }

    @Override
    public void onContentViewCreated() {
        // The fragment itself listens to all three views, and onClick tells them apart by view id.
        binding.loginText.setOnClickListener(this);
        binding.closeIcon.setOnClickListener(this);
        binding.cancelLoginText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_login) {
            requestLogin();
        } else if (id == R.id.iv_close || id == R.id.tv_cancel_login) {
            Navigation.goBack();
        }
    }

    private void requestLogin() {
        // Both values are read from the fragment's extras and passed to addParam without any
        // check.
        String token = BundleUtils.getString(getExtras(), "token");
        String from = BundleUtils.getString(getExtras(), "from");

        // Final so that both callbacks can close the same dialog instance.
        final LoadingDialog loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.show();
        NetClient.getInstance().requestAsync(HttpClient.newBuilder().setHost(ChannelHost.CORE).setPath("/client/1/account.qrcodeLogin")
            .addParam("token", token).addParam("from", from), new DataResultCallback<String>() {
            @Override
            public void onSuccess(String data) {
                ToastUtil.showToast("登录成功");
                // The isShowing check skips dismiss when the dialog is no longer on screen.
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                Navigation.goBack();
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                // NetError turns the raw error code and message into the text shown to the user.
                ToastUtil.showToast(NetError.create(errorCode, errorMessage).getDisplayMessage());
            }
        });
    }
}
