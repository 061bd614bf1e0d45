/*
 * Single-bit long masks: each flagBitN has only bit N set, for combining flags with bitwise OR and
 * testing them with AND.
 */
package com.renlaro.app.libraries.channel;

import android.support.annotation.VisibleForTesting;

public @interface BitFlags {
    long flagBit0 = 1L;
    long flagBit1 = 1L << 1;
    long flagBit2 = 1L << 2;
    long flagBit3 = 1L << 3;
    long flagBit4 = 1L << 4;
    long flagBit5 = 1L << 5;
    long flagBit6 = 1L << 6;
    long flagBit7 = 1L << 7;
    long flagBit8 = 1L << 8;
    long flagBit9 = 1L << 9;

    /**
     * Shifting -1L left by 63 leaves only bit 63 set, the sign bit, so this value equals
     * Long.MIN_VALUE.
     */
    @VisibleForTesting
    long flagSignBit = -1L << 63;
}
