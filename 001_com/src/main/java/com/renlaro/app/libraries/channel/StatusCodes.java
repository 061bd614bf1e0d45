/*
 * Declares three consecutive integer status codes, numbered from zero.
 */
package com.renlaro.app.libraries.channel;

public interface StatusCodes {

    int CODE_FIRST = 0;

    int CODE_SECOND = 1;

    int CODE_THIRD = 2;

}
