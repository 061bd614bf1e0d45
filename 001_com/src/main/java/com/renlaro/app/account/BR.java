package com.renlaro.app.account;

/**
 * Binding variable ids of the account layouts, with the app's numbering (see
 * com.renlaro.app.DataBinderMapperImpl).
 */
public class BR {
    public static final int _all = 0;
    public static final int presenter = 1;
    public static final int vm = 2;
    public static final int account = 3;
}
