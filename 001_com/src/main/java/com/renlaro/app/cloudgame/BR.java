package com.renlaro.app.cloudgame;

/**
 * Binding variable ids of the cloud-game layouts, with the app's numbering (see
 * com.renlaro.app.DataBinderMapperImpl).
 */
public class BR {
    public static final int _all = 0;
    public static final int presenter = 1;
    public static final int vm = 2;
}
