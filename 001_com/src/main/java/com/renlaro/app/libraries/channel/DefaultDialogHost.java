/*
 * Concrete CloudGameRuntime that only passes its default-dialogs flag to the parent.
 */
package com.renlaro.app.libraries.channel;

public class DefaultDialogHost extends CloudGameRuntime {

    public DefaultDialogHost(boolean createDefaultDialogs) {
        super(createDefaultDialogs);
    }
}
