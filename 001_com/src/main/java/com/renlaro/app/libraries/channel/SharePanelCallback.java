/*
 * Receives a share panel's chosen channel key, optional flag, and dismissal.
 */
package com.renlaro.app.libraries.channel;

public interface SharePanelCallback {

    void onItemSelected(String channel);

    void onItemSelectedWithFlag(String channel, Boolean data);

    void onDismiss();
}
