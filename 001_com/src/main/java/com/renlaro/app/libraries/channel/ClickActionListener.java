/*
 * Callback for a view that offers a primary action, a secondary action and dismissal.
 */
package com.renlaro.app.libraries.channel;

public interface ClickActionListener {

    /**
     * 主要动作
     */
    void onPrimaryAction();

    /**
     * 次要动作
     */
    void onSecondaryAction();

    /**
     * 取消动作
     */
    void onDismissAction();

}
