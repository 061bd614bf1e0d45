// Stand-in for the Alipay identity-verify SDK (face check, not served): no face check can run
// here, so every check answers at once as not passed (resultStatus 4000).
package com.alipay.mobile.android.verify.sdk;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.android.verify.sdk.interfaces.ICallback;

import java.util.HashMap;
import java.util.Map;

public class ServiceFactory {

    public static ServiceFactory build() {
        return new ServiceFactory();
    }

    public void startService(Activity activity, JSONObject params, ICallback callback) {
        Map<String, String> response = new HashMap<>();
        response.put("resultStatus", "4000");
        callback.onResponse(response);
    }
}
