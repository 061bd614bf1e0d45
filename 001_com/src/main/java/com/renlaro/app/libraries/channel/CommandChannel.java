/*
 * Declares a lifecycle module that routes commands to CommandFilter listeners, for all sources or
 * for given source arrays, and sends a command by pattern and message with a completion callback.
 */
package com.renlaro.app.libraries.channel;

public interface CommandChannel extends LifecycleModule {
    /**
     * 消息指令通道
     */
    String COMMAND_KEY = "CMD";

    void addListener(CommandFilter listener);

    void addListeners(String[] srcArray, CommandFilter listener);

    void removeListener(CommandFilter listener);

    void removeListeners(String[] srcArray, CommandFilter listener);

    void sendCommand(String pattern, String msg, DataResultCallback<Void> callback);
}
