// Stand-in for Taobao Agoo (push SDK, not served): result of a bind or alias call.
package com.taobao.agoo;

public abstract class ICallback {

    public abstract void onSuccess();

    public abstract void onFailure(String errCode, String errMsg);
}
