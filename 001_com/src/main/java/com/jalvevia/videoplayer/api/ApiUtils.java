/*
 * Holds no members, and its private constructor stops any instance from being created.
 */
package com.jalvevia.videoplayer.api;

public final class ApiUtils {

    private ApiUtils() {
    }

}
