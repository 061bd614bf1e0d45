/*
 * Bit flags with values 1, 2 and 65536 on distinct bits, so they can be OR-ed together.
 */
package cn.gardero.im.core.entity;

public @interface MergeFlags {

    int FLAG_LOW = 1;

    int FLAG_MID = FLAG_LOW << 1;

    int FLAG_HIGH = FLAG_LOW << 16;
}
