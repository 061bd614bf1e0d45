/*
 * Lets a list receive a ClickActionListener and be asked to refresh.
 */
package com.renlaro.app.libraries.channel;

public interface ListEventListener {

    void setActionListener(ClickActionListener listener);

    void onRefresh();
}
