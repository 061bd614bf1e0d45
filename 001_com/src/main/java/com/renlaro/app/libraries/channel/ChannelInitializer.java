/*
 * Provides a static init hook taking a Context; its body is empty.
 */
package com.renlaro.app.libraries.channel;

import android.content.Context;

public class ChannelInitializer {

    public static void init(Context application) {
    }

}
