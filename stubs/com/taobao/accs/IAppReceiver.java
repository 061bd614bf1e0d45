// Stand-in for Taobao ACCS (push connection SDK, not served): the app's binding callbacks.
package com.taobao.accs;

import java.util.Map;

public interface IAppReceiver {

    void onData(String userId, String dataId, byte[] bytes);

    void onBindApp(int errorCode);

    void onUnbindApp(int errorCode);

    void onBindUser(String userId, int errorCode);

    void onUnbindUser(int errorCode);

    void onSendData(String dataId, int errorCode);

    Map<String, String> getAllServices();

    String getService(String serviceId);
}
