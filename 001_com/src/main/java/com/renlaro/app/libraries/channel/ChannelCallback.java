/*
 * Contract for a channel integration: login with a result listener, payment orders, and key-value
 * parameters.
 */
package com.renlaro.app.libraries.channel;

import android.app.Activity;

import cn.belrador.genericframework.basic.IResultListener;

public interface ChannelCallback {

    void login(Activity activity, boolean bool, IResultListener callback);

    void pay(ChannelHost2 channelOrder);

    void setParam(String key, String value);

}
