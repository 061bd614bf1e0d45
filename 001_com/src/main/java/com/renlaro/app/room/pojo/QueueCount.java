/*
 * Holds a single count value in a public field, with no logic.
 */
package com.renlaro.app.room.pojo;

import android.support.annotation.Keep;

@Keep
public class QueueCount {
    public int count;
}
