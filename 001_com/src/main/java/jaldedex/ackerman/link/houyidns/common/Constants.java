/*
 * Holds one shared constant used as a default string value.
 */
package jaldedex.ackerman.link.houyidns.common;

public final class Constants {

    // 默认空串
    public static final String DEFAULT_VALUE = "";
}
