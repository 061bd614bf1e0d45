// Stand-in for Taobao ACCS (push connection SDK, not served): no connection is made; binding is
// answered at once as done (code 200).
package com.taobao.accs;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ACCSClient {

    private static final Map<String, ACCSClient> CLIENTS = new HashMap<>();

    private IAppReceiver receiver;

    public static synchronized void init(Context context, AccsClientConfig config) {
        if (!CLIENTS.containsKey(config.tag)) {
            CLIENTS.put(config.tag, new ACCSClient());
        }
    }

    public static synchronized ACCSClient getAccsClient(String tag) {
        return CLIENTS.get(tag);
    }

    public void bindApp(String appTag, IAppReceiver receiver) {
        this.receiver = receiver;
        receiver.onBindApp(200);
    }

    public void bindUser(String userId) {
        if (receiver != null) {
            receiver.onBindUser(userId, 200);
        }
    }
}
