// Stand-in for Taobao Agoo (push SDK, not served): no server is reached; registration, binding and
// alias are answered at once as done, with a device token made on this device.
package com.taobao.agoo;

import android.content.Context;

import java.util.UUID;

public class TaobaoRegister {

    public static void setEnv(Context context, int env) {
    }

    public static void setAgooMsgReceiveService(String serviceClassName) {
    }

    public static void register(Context context, String tag, String appKey, String appSecret, String serviceId,
                                IRegister callback) {
        if (callback != null) {
            callback.onSuccess(UUID.randomUUID().toString());
        }
    }

    public static void bindAgoo(Context context, ICallback callback) {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public static void setAlias(Context context, String alias, ICallback callback) {
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
