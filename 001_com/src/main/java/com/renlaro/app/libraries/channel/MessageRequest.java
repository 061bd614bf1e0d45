package com.renlaro.app.libraries.channel;

import android.os.Bundle;

import cn.belrador.genericframework.basic.IResultListener;

/**
 * Named request that every constructor marks async. The constructor chosen sets type to one of
 * three constants and decides which optional fields get values. Fields a constructor doesn't set
 * keep Java defaults: null listener, false force, and zero priority and timeout.
 */
public class MessageRequest extends BaseRequest {
    public static final int TYPE_FLAGGED = 1;
    public static final int TYPE_LISTENER_FLAGGED = 2;
    public static final int TYPE_LISTENER = 3;

    /**
     * Every constructor overwrites this, so 0 never appears on an instance built here.
     */
    public int type = 0;
    public String name;

    public Bundle params;

    public boolean force;
    public int priority;
    public int timeout;

    public IResultListener listener;

    /**
     * Type 1: sets force and priority, but no listener or timeout.
     */
    public MessageRequest(String name, Bundle params, boolean force, int priority) {
        this.type = TYPE_FLAGGED;
        setAsync(true);
        this.name = name;
        this.params = params;
        this.force = force;
        this.priority = priority;
    }


    /**
     * Type 2: sets listener, force and timeout; priority stays 0.
     */
    public MessageRequest(String name, Bundle params, IResultListener listener, boolean force, int timeout) {
        this.type = TYPE_LISTENER_FLAGGED;
        setAsync(true);
        this.name = name;
        this.params = params;
        this.listener = listener;
        this.timeout = timeout;
        this.force = force;
    }


    /**
     * Type 3: sets only the listener; force, priority and timeout keep their defaults.
     */
    public MessageRequest(String name, Bundle params, IResultListener listener) {
        this.type = TYPE_LISTENER;
        setAsync(true);
        this.name = name;
        this.params = params;
        this.listener = listener;
    }

    @Override
    public String getName() {
        return name;
    }
}
