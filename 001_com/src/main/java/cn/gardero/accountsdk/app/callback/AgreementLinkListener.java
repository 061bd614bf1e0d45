package cn.gardero.accountsdk.app.callback;

import android.content.Context;

/**
 * Told when the login page's privacy link or service agreement link is tapped.
 */
public interface AgreementLinkListener {

    void onPrivacyLinkClick(Context context);

    void onServiceLinkClick(Context context);

}
