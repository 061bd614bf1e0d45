/*
 * Contract for a login screen bound to a view model: it shows loading, errors and login results,
 * restores saved state, sends user actions to a LoginViewListener and is released when done.
 */
package cn.gardero.accountsdk.app.fragment.view;

import android.os.Bundle;
import android.view.View;

import cn.gardero.accountsdk.app.fragment.model.BaseViewModel;
import cn.gardero.accountsdk.core.model.LoginInfo;

public interface LoginView<T extends BaseViewModel> {

    View getView();

    void setViewModel(T viewModel);

    void setListener(LoginViewListener listener);

    void showLoading();

    void hideLoading();

    void restoreState(Bundle savedState);

    void showLoginResult(LoginInfo state);

    void showError(int code, String error);

    String getTitle();

    void release();
}
