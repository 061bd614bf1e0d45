/*
 * Actions a login view sends upward: submit login parameters or close its fragment.
 */
package cn.gardero.accountsdk.app.fragment.view;

import cn.gardero.accountsdk.core.model.LoginParam;

public interface LoginViewListener {

    void popCurrentFragment();

    void submitLogin(LoginParam param);
}
