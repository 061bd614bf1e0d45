/*
 * Factory contract that creates a TaskDispatcher for a given channel type.
 */
package com.renlaro.app.libraries.channel;

public interface ExecutorProvider {
    int CHANNEL_TYPE_1 = 1;
    int CHANNEL_TYPE_2 = 2;
    int CHANNEL_TYPE_3 = 3;

    TaskDispatcher create(int channelType);

}
