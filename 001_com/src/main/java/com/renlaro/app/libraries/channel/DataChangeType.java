package com.renlaro.app.libraries.channel;

/**
 * Kind of change a message list listener is told of (the model passes 1 added, 2 removed,
 * 3 changed).
 */
public @interface DataChangeType {
}
