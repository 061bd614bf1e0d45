package cn.gardero.accountsdk.app.callback;

import android.content.Context;

/**
 * Told when the login page's privacy link (onPrivacyLinkClick) or service agreement link (onDetach) is tapped.
 */
public interface AgreementLinkListener {

    void onPrivacyLinkClick(Context context);

    void onDetach(Context context);

}
