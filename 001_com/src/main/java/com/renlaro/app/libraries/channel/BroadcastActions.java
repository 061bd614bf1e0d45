/*
 * Holds action names for in-app notifications; NetworkMonitor posts the network one.
 */
package com.renlaro.app.libraries.channel;

public interface BroadcastActions {

    // 网络状态变更
    String networkStateChangedAction = "base_biz_network_state_changed";
}
