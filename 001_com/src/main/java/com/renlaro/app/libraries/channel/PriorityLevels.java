/*
 * Defines the two log priority levels.
 */
package com.renlaro.app.libraries.channel;

public class PriorityLevels {
    public static final int PRIORITY_FIRST = 1;
    public static final int PRIORITY_SECOND = 2;

    public static int[] getPriorities() {
        // Returns a new array on each call, so callers may sort or change it freely.
        return new int[]{PRIORITY_FIRST, PRIORITY_SECOND};
    }
}
