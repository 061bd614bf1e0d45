package com.renlaro.app.im;

/**
 * Binding variable ids of the IM layouts, with the app's numbering (see
 * com.renlaro.app.DataBinderMapperImpl: 0 _all, 1 presenter, 2 vm, 4 lightStyle, 5 msgCount).
 * The IM bindings call the variable of slot 1 presenter, listener or actions and the one of slot 2
 * vm or viewModel (ImStatusCodes.STATUS_ONE/TWO in the others), so those names share the id.
 */
public class BR {
    public static final int _all = 0;
    public static final int presenter = 1;
    public static final int listener = 1;
    public static final int actions = 1;
    public static final int vm = 2;
    public static final int viewModel = 2;
    public static final int lightStyle = 4;
    public static final int msgCount = 5;
}
