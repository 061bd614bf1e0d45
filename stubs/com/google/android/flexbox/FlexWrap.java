// Stand-in for flexbox's FlexWrap constants (com.google.android.flexbox, served only on androidx): the values the
// app passes to the FlexboxLayout stand-in.
package com.google.android.flexbox;

public final class FlexWrap {
    public static final int NOWRAP = 0;
    public static final int WRAP = 1;

    private FlexWrap() {
    }
}
