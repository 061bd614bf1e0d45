// Stand-in for Taobao Agoo (push SDK, not served): result of a device registration.
package com.taobao.agoo;

public abstract class IRegister {

    public abstract void onSuccess(String deviceToken);

    public abstract void onFailure(String errCode, String errMsg);
}
