// Stand-in for Taobao ACCS (push connection SDK, not served): listener of one service's data.
package com.taobao.accs.base;

public interface AccsDataListener {

    void onData(String serviceId, String userId, String dataId, byte[] bytes, TaoBaseService.ExtraInfo extraInfo);

    void onBind(String serviceId, int errorCode, TaoBaseService.ExtraInfo extraInfo);

    void onUnbind(String serviceId, int errorCode, TaoBaseService.ExtraInfo extraInfo);

    void onSendData(String serviceId, String dataId, int errorCode, TaoBaseService.ExtraInfo extraInfo);

    void onResponse(String serviceId, String dataId, int errorCode, byte[] bytes, TaoBaseService.ExtraInfo extraInfo);

    void onConnected(TaoBaseService.ConnectInfo connectInfo);

    void onDisconnected(TaoBaseService.ConnectInfo connectInfo);

    void onAntiBrush(boolean result, TaoBaseService.ExtraInfo extraInfo);
}
