/*
 * Annotation for int message-flag parameters, holding two single-bit constants.
 */
package cn.gardero.im.core.message;

public @interface MessageFlag {
    int VALUE_FIRST = 0x01;
    int VALUE_SECOND = 0x02;
}
