/*
 * Shared base for connector sources. It holds the SDK context, a cached connector list and the
 * error codes that subclasses report. It also stamps each connector with client identity extras
 * before the connector is handed out.
 */
package cn.gardero.im.channel;

import com.renlaro.app.libraries.channel.ConnectionStatus;
import com.renlaro.app.libraries.channel.SdkContext;
import com.renlaro.app.libraries.channel.Token;

import java.util.List;

public abstract class BaseConnector implements ConnectionStatus {

    protected static final String TAG = "ChannelConnector";

    protected static final int ERROR_TOKEN_FETCH_FAILED = 501;

    protected static final int ERROR_NO_USER_ID = 502;

    protected static final int ERROR_CONFIG_FETCH_FAILED = 503;

    protected static final int ERROR_CONFIG_PARSE_FAILED = 504;

    protected static final int ERROR_SESSION_MISSING = 505;

    /**
     * cached connectors
     */
    protected List<ChannelConnector> connectors;

    protected SdkContext context;

    public BaseConnector(SdkContext context) {
        this.context = context;
    }

    /**
     * Writes the client id as deviceId@userId, so device "d1" and user "u9" give "d1@u9". It
     * writes the user id as the username, and the current token string as the keyword, or a single
     * space when there is no token. A null connector is ignored.
     */
    void applyClientExtras(ChannelConnector conn) {
        if (conn == null) {
            return;
        }

        // bind client id
        SdkContext context = this.context;
        conn.putString("cn.gardero.im.EXTRA_CLIENT_ID", context.getDeviceId() + "@" + context.getUserId());

        // bind username and keyword
        conn.putString("cn.gardero.im.EXTRA_USERNAME", context.getUserId()); // uid
        Token token = context.getTokenManager().getToken();
        conn.putString("cn.gardero.im.EXTRA_KEYWORD", token != null ? token.getToken() : " ");
    }
}
