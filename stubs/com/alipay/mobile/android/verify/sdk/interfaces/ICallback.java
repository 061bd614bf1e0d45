// Stand-in for the Alipay identity-verify SDK (face check, not served): result callback.
package com.alipay.mobile.android.verify.sdk.interfaces;

import java.util.Map;

public interface ICallback {

    void onResponse(Map<String, String> response);
}
