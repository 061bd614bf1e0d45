// Stand-in for flexbox's FlexDirection constants (com.google.android.flexbox, served only on androidx): the values the
// app passes to the FlexboxLayout stand-in.
package com.google.android.flexbox;

public final class FlexDirection {
    public static final int ROW = 0;
    public static final int ROW_REVERSE = 1;

    private FlexDirection() {
    }
}
