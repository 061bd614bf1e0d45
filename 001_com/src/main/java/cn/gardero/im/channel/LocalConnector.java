/*
 * Supplies a single fixed TCP connector and ignores forcedRefresh. Client extras are filled in
 * once a valid token exists. With a valid token the list is delivered synchronously; otherwise a
 * token is fetched first, and a failed fetch is reported as error 500.
 */
package cn.gardero.im.channel;

import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.libraries.channel.SdkContext;
import com.renlaro.app.libraries.channel.Token;
import com.renlaro.app.libraries.channel.TokenManager;

import java.util.ArrayList;
import java.util.List;

public class LocalConnector extends BaseConnector {

    /**
     * One shared instance, so every fetch writes its extras onto the same object.
     */
    private final ChannelConnector localConnector = new ChannelConnector("local", "tcp", "203.0.113.36", 8888);

    public LocalConnector(SdkContext sdkContext) {
        super(sdkContext);
    }

    @Override
    public void fetchConnectors(boolean forcedRefresh, final Listener listener) {
        List<ChannelConnector> connectors = new ArrayList<>();
        connectors.add(localConnector);

        // check token
        final List<ChannelConnector> finalConnectors = connectors;
        final TokenManager tokenManager = context.getTokenManager();
        // Only the token-fetch path stores the list in the inherited connectors field; the
        // immediate path delivers without caching it.
        if (tokenManager.hasValidToken()) {
            // + params
            for (ChannelConnector connector : connectors) {
                applyClientExtras(connector);
            }

            // update connector
            listener.onChannelsUpdated(connectors);
        } else {
            // query token
            tokenManager.fetchTokenFrom(new DataResultCallback<Token>() {
                @Override
                public void onSuccess(Token result) {
                    // + params
                    for (ChannelConnector connector : finalConnectors) {
                        applyClientExtras(connector);
                    }

                    // update connector
                    LocalConnector.this.connectors = finalConnectors;
                    listener.onChannelsUpdated(LocalConnector.this.connectors);
                }

                @Override
                public void onFailure(String errorCode, String errorMessage) {
                    // The library's errorCode string is dropped, so listeners always see 500.
                    listener.onError(500, errorMessage);
                }
            }, "channel");
        }
    }
}
