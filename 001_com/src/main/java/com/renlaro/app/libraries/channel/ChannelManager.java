/*
 * Lazily built process-wide singleton that owns one ChannelStore created from the application
 * context.
 */
package com.renlaro.app.libraries.channel;

import android.content.Context;

public class ChannelManager {
    private static ChannelManager instance;
    private Context appContext;
    private ChannelStore store;


    private ChannelManager(Context context) {
        this.appContext = context;
        this.store = new ChannelStore(context);
    }


    /**
     * The method is synchronized so that concurrent first calls build only one instance. Later
     * calls ignore their context argument and return the first instance.
     */
    public static synchronized ChannelManager getInstance(Context context) {
        if (instance == null) {
            instance = new ChannelManager(context.getApplicationContext());
        }
        return instance;
    }

    public ChannelStore getStore() {
        return store;
    }
}
