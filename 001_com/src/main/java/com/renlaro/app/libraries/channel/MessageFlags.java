/*
 * Bit constants combined with | to mark message state, plus masks that group several bits for
 * testing with &.
 */
package com.renlaro.app.libraries.channel;

/**
 * 消息属性标识，主要保存消息发送、接收、更新过程中的状态
 */
public @interface MessageFlags {
    /**
     * Each FLAG_n is 1 << n, so FLAG_1 is 2 and FLAG_28 is 0x10000000; no constant uses bit 0, and
     * none reaches the sign bit 31.
     */
    int FLAG_1 = 0x00000001 << 1;
    int FLAG_2 = 0x00000001 << 2;
    int FLAG_3 = 0x00000001 << 3;
    int FLAG_4 = 0x00000001 << 4;
    int FLAG_5 = 0x00000001 << 5;
    int FLAG_6 = 0x00000001 << 6;
    int FLAG_7 = 0x00000001 << 7;
    int FLAG_8 = 0x00000001 << 8;
    int FLAG_9 = 0x00000001 << 9;
    int FLAG_10 = 0x00000001 << 10;
    int FLAG_11 = 0x00000001 << 11;
    int FLAG_12 = 0x00000001 << 12;
    int FLAG_13 = 0x00000001 << 13;
    int FLAG_14 = 0x00000001 << 14;
    int FLAG_15 = 0x00000001 << 15;
    int FLAG_16 = 0x00000001 << 16;
    int FLAG_17 = 0x00000001 << 17;
    int FLAG_18 = 0x00000001 << 18;
    int FLAG_19 = 0x00000001 << 19;
    int FLAG_20 = 0x00000001 << 20;
    int FLAG_21 = 0x00000001 << 21;
    int FLAG_22 = 0x00000001 << 22;
    int FLAG_23 = 0x00000001 << 23;
    int FLAG_24 = 0x00000001 << 24;
    int FLAG_25 = 0x00000001 << 25;
    int FLAG_26 = 0x00000001 << 26;
    int FLAG_27 = 0x00000001 << 27;
    int FLAG_28 = 0x00000001 << 28;
    int MASK_1 = FLAG_3 | FLAG_5 | FLAG_6 | FLAG_7 | FLAG_8 | FLAG_12 | FLAG_13 | FLAG_14 | FLAG_15 | FLAG_22;
    /**
     * MASK_2 extends MASK_1 with FLAG_1, FLAG_2 and FLAG_4. MASK_5 likewise joins MASK_4 and
     * MASK_3 with FLAG_1 and FLAG_2, so FLAG_18 and FLAG_19 come in through both.
     */
    int MASK_2 = MASK_1 | FLAG_1 | FLAG_2 | FLAG_4;
    int MASK_3 = FLAG_16 | FLAG_17 | FLAG_18 | FLAG_19 | FLAG_21;
    int MASK_4 = FLAG_3 | FLAG_9 | FLAG_10 | FLAG_11 | FLAG_15 | FLAG_18 | FLAG_19 | FLAG_22 | FLAG_26;
    int MASK_5 = MASK_4 | MASK_3 | FLAG_1 | FLAG_2;
    /**
     * MASK_3 without FLAG_18 and FLAG_19: 0x10000 | 0x20000 | 0x200000 = 0x230000.
     */
    int MASK_6 = FLAG_16 | FLAG_17 | FLAG_21;
}
