// Stand-in for flexbox's AlignContent constants (com.google.android.flexbox, served only on androidx): the values the
// app passes to the FlexboxLayout stand-in.
package com.google.android.flexbox;

public final class AlignContent {
    public static final int FLEX_START = 0;

    private AlignContent() {
    }
}
