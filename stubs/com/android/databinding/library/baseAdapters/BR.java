// Stand-in for the data-binding runtime's adapters library (BR of
// com.android.databinding.library.baseAdapters), which is not served at a usable version. As in an
// app build, it holds the app's variable ids (see com.renlaro.app.DataBinderMapperImpl).
package com.android.databinding.library.baseAdapters;

public class BR {
    public static final int _all = 0;
    public static final int presenter = 1;
    public static final int vm = 2;
}
