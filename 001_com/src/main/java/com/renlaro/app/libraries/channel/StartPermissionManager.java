/*
 * Singleton bridge between the channel callbacks and the consent dialog. login shows the dialog
 * and keeps its listener, and pay keeps the host. onPermissionGranted reattaches that host and
 * reports an empty result.
 */
package com.renlaro.app.libraries.channel;

import android.app.Activity;
import android.os.Bundle;

import cn.belrador.genericframework.basic.IResultListener;

public class StartPermissionManager implements ChannelCallback {
    private IResultListener resultListener;
    private ChannelHost2 callback;

    @Override
    public void login(Activity activity, boolean isLandscape, IResultListener listener) {
        this.resultListener = listener;
        new StartPermissionDialog(activity).show();
    }

    @Override
    public void pay(ChannelHost2 channelHost) {
        this.callback = channelHost;
    }


    /**
     * Either field may still be null if login or pay was never called, so each is checked on its
     * own.
     */
    public void onPermissionGranted() {
        if (this.callback != null) {
            this.callback.attach();
        }
        if (this.resultListener != null) {
            this.resultListener.onResult(Bundle.EMPTY);
        }
    }

    @Override
    public void setParam(String key, String value) {
        MessageStats.reportTzlClick(key);
    }

    private StartPermissionManager() {
    }

    /**
     * The holder class gives lazy, thread-safe creation on the first getInstance call.
     */
    private static class SingletonHolder {
        private static final StartPermissionManager INSTANCE = new StartPermissionManager();
    }

    public static StartPermissionManager getInstance() {
        return StartPermissionManager.SingletonHolder.INSTANCE;
    }

}
