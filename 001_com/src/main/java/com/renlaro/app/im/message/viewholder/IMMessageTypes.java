/*
 * Holds the integer view-type codes as interface constants, which Java makes implicitly public,
 * static and final, so a class implementing the interface can use them unqualified. The codes are
 * spread over separate ranges rather than one contiguous run.
 * IMMessageWelcomeViewHolder.getViewType returns 5, the value of VIEW_TYPE_5.
 */
package com.renlaro.app.im.message.viewholder;

public interface IMMessageTypes {
    int VIEW_TYPE_21 = 21;
    int VIEW_TYPE_22 = 22;
    int VIEW_TYPE_23 = 23;
    int VIEW_TYPE_24 = 24;
    int VIEW_TYPE_25 = 25;
    int VIEW_TYPE_26 = 26;
    int VIEW_TYPE_27 = 27;
    int VIEW_TYPE_1000 = 1000;
    int VIEW_TYPE_0 = 0;
    int VIEW_TYPE_1 = 1;
    int VIEW_TYPE_101 = 101;
    int VIEW_TYPE_2 = 2;
    int VIEW_TYPE_102 = 102;
    int VIEW_TYPE_300 = 300;
    int VIEW_TYPE_301 = 301;
    int VIEW_TYPE_302 = 302;
    int VIEW_TYPE_303 = 303;
    int VIEW_TYPE_4 = 4;
    int VIEW_TYPE_104 = 104;
    int VIEW_TYPE_5 = 5;
    int VIEW_TYPE_7 = 7;
    int VIEW_TYPE_107 = 107;
    int VIEW_TYPE_8 = 8;
    int VIEW_TYPE_10 = 10;
    int VIEW_TYPE_11 = 11;
    int VIEW_TYPE_12 = 12;
    int VIEW_TYPE_13 = 13;
    int VIEW_TYPE_14 = 14;
    int VIEW_TYPE_15 = 15;
    int VIEW_TYPE_16 = 16;
    int VIEW_TYPE_17 = 17;
    int VIEW_TYPE_18 = 18;
    int VIEW_TYPE_19 = 19;
    int VIEW_TYPE_20 = 20;
}
