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
import com.renlaro.app.libraries.channel.ApiServer;
import com.renlaro.app.libraries.channel.BundleUtil;
import com.renlaro.app.libraries.channel.NetCallback;
import com.renlaro.app.libraries.channel.NetClient;
import com.renlaro.app.libraries.channel.NetError;
import com.renlaro.app.libraries.channel.NetRequest;
import com.renlaro.app.libraries.channel.ToastUtil;

/**
 * 网页登录确认
 *
 */
public class WebLoginConfirmFragment extends BaseBizRootViewFragment {

    private AccountWebLoginConfirmBinding binding;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.account_web_login_confirm, container, false);
        return binding.getRoot();
    }

    @Override
    public void initView() {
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
            popFragment();
        }
    }

    /**
     * Confirms a login started elsewhere, using the token and source passed in the fragment
     * arguments.
     */
    private void requestLogin() {
        String token = BundleUtil.getString(getBundleArguments(), "token");
        String from = BundleUtil.getString(getBundleArguments(), "from");

        final LoadingDialog loadingDialog = new LoadingDialog(getActivity());
        // The dialog stays up until either callback runs, blocking repeat taps.
        loadingDialog.show();
        NetClient.getInstance().send(NetRequest.create().server(ApiServer.MAIN).api("/client/1/account.qrcodeLogin")
            .param("token", token).param("from", from), new NetCallback<String>() {
            @Override
            public void onSuccess(String data) {
                ToastUtil.show("登录成功");
                // Checks before dismissing because the dialog may already be gone.
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                // Closes the page only on success, so a failed request can be retried here.
                popFragment();
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                // Shows the error message built from the server code and text.
                ToastUtil.show(NetError.create(errorCode, errorMessage).getDisplayMessage());
            }
        });
    }
}
