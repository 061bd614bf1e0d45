/*
 * A LoginListener that also reports a request error with the login entry's name and a message.
 */
package cn.gardero.accountsdk.app.fragment.thirdparty;

import com.renlaro.app.libraries.channel.LoginListener;

public interface ThirdPartyLoginCallback extends LoginListener {

    void onLoginRequestError(String loginEntryName, String message);

}
