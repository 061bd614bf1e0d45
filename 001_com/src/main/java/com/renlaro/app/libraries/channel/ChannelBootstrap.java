/*
 * Static entry point that hands the given context unchanged to ChannelInitializer.init.
 */
package com.renlaro.app.libraries.channel;

import android.content.Context;

public class ChannelBootstrap {
    public static void init(Context context) {
        ChannelInitializer.init(context);
    }
}
