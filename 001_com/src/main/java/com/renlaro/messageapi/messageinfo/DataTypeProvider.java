/*
 * Contract for objects that report their message data-type string.
 */
package com.renlaro.messageapi.messageinfo;

public interface DataTypeProvider {
    String getDataType();
}
