/*
 * Declares a callback that receives an int id and a message object for each item event.
 */
package com.renlaro.app.im.message;

public interface MessageCallback {

    int DEFAULT_TYPE = 1;

    void onItemEvent(int id, Object message);
}
