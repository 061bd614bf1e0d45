/*
 * Named request carrying one parameter bundle and a result listener. Its constructor explicitly
 * sets the async flag to false, keeping the request synchronous.
 */
package com.renlaro.app.libraries.channel;

import android.os.Bundle;

import cn.belrador.genericframework.basic.IResultListener;

public class ListenerRequest extends BaseRequest {

    public String name;
    public Bundle params;
    public IResultListener listener;

    public ListenerRequest(String name, Bundle params, IResultListener listener) {
        super();
        this.name = name;
        this.params = params;
        this.listener = listener;
        setAsync(false);
    }

    @Override
    public String getName() {
        return name;
    }
}
