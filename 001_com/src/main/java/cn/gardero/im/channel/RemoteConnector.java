/*
 * Produces connector lists for the channel service. It uses the cached list or one parsed from the
 * config store's host entry, optionally refreshed from remote config. Before delivering, it
 * requires a user id and a valid token, fetching a token when none is valid or when a refresh is
 * forced. Delivered connectors get client extras and are cached in the inherited connectors field,
 * so later non-forced calls reuse them. In debug mode, URIs from a preference are appended.
 */
package cn.gardero.im.channel;

import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.libraries.channel.ConfigManager;
import com.renlaro.app.libraries.channel.ImLog;
import com.renlaro.app.libraries.channel.ModuleManager;
import com.renlaro.app.libraries.channel.SdkContext;
import com.renlaro.app.libraries.channel.ServerTimeProvider;
import com.renlaro.app.libraries.channel.Token;
import com.renlaro.app.libraries.channel.TokenManager;

import java.util.ArrayList;
import java.util.List;

public class RemoteConnector extends BaseConnector {

    public RemoteConnector(SdkContext sdkContext) {
        super(sdkContext);
    }

    /**
     * The cache wins over config. Only when nothing is cached is the host config parsed, and that
     * result is null when no host is stored.
     */
    @Override
    public void fetchConnectors(final boolean forcedRefresh, final Listener listener) {
        List<ChannelConnector> connectors = this.connectors;
        if (connectors == null) {
            connectors = readConnectorsFromConfig();
        }
        connectWithConnectors(connectors, forcedRefresh, listener);
    }

    private void connectWithConnectors(final List<ChannelConnector> connectors, final boolean forcedRefresh,
        final Listener listener) {
        // Without a user id nothing else runs, and the listener gets ERROR_NO_USER_ID
        // synchronously.
        if (context.getUserId() == null) { // check uid
            listener.onError(ERROR_NO_USER_ID, "user id not found.");
            return;
        }

        // Forwards results to listener, tolerating a null one, and calls
        // ServerTimeProvider.getTime() before each successful delivery.
        final Listener wrapper = new Listener() {

            @Override
            public void onChannelsUpdated(List<ChannelConnector> connectors) {
                ServerTimeProvider.getInstance().getTime();
                if (listener != null) {
                    listener.onChannelsUpdated(connectors);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (listener != null) {
                    listener.onError(errorCode, message);
                }
            }
        };

        // check token
        final TokenManager tokenManager = context.getTokenManager();
        // A valid token with no forced refresh dispatches at once, with forceRefresh false.
        // Otherwise a token is fetched first and dispatch keeps the caller's flag, so a valid
        // token with forcedRefresh true still refetches both the token and the remote config.
        if (tokenManager.hasValidToken() && !forcedRefresh) {
            dispatchConnectors(connectors, false, wrapper);
        } else {
            // fetch token
            tokenManager.fetchTokenFrom(new DataResultCallback<Token>() {
                @Override
                public void onSuccess(Token result) {
                    dispatchConnectors(connectors, forcedRefresh, wrapper);
                }

                @Override
                public void onFailure(String errorCode, String errorMessage) {
                    // Token failure goes straight to the caller's listener, not through wrapper.
                    listener.onError(ERROR_TOKEN_FETCH_FAILED, errorMessage);
                }
            }, "channel");
        }
    }

    /**
     * A null list or a forced refresh goes to the remote config. Otherwise the given list gets its
     * extras, is cached and delivered, and fetchIfExpired is then called with no callback, so its
     * outcome does not affect this delivery.
     */
    private void dispatchConnectors(List<ChannelConnector> fallbackConnectors, boolean forceRefresh, Listener listener) {
        List<ChannelConnector> connectors = fallbackConnectors;
        if (connectors == null || forceRefresh) {
            fetchRemoteConfig(connectors, forceRefresh, listener);
            return;
        }

        if (context.isDebugMode()) {
            connectors = appendDebugConnectors(connectors);
        }
        if (connectors != null) {
            for (ChannelConnector connector : connectors) {
                applyClientExtras(connector);
            }
        }
        this.connectors = connectors;
        listener.onChannelsUpdated(connectors);

        ConfigManager configStore = context.getConfigStore();
        configStore.fetchIfExpired(null);
    }

    /**
     * A forced refresh always fetches remote config; otherwise config is fetched only when
     * expired. On success the host config is re-read, falling back to fallbackConnectors. On
     * failure the fallback is used when present, else ERROR_CONFIG_FETCH_FAILED is reported.
     */
    private void fetchRemoteConfig(final List<ChannelConnector> fallbackConnectors, boolean forceRefresh,
        final Listener listener) {
        DataResultCallback<Void> callback = new DataResultCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                List<ChannelConnector> list = readConnectorsFromConfig();
                // Null means no host is stored. A malformed host gives an empty or partial list,
                // which is applied as it is.
                if (list == null) {
                    ImLog.warn(TAG,
                        "Query config success but fail to parse. " + "Use previous connector.");
                    list = fallbackConnectors;
                }

                if (list != null) {
                    if (context.isDebugMode()) {
                        list = appendDebugConnectors(list);
                    }
                    applyConnectors(list);
                } else {
                    listener.onError(ERROR_CONFIG_PARSE_FAILED, "query success but cannot parse connector");
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                ImLog.warn(TAG, "fail to fetch connector's config: [%s] %s", errorCode, errorMessage);
                if (fallbackConnectors != null) {
                    applyConnectors(fallbackConnectors);
                } else {
                    listener.onError(ERROR_CONFIG_FETCH_FAILED,
                        "fail to fetch connector's config: [" + errorCode + "] "
                            + errorMessage);
                }
            }

            // Delivers only if the context is still ready after the asynchronous fetch; otherwise
            // it reports ERROR_SESSION_MISSING and leaves the cache unchanged.
            void applyConnectors(List<ChannelConnector> connectors) {
                if (context.isReady()) {
                    if (connectors != null) {
                        for (ChannelConnector connector : connectors) {
                            applyClientExtras(connector);
                        }
                    }
                    RemoteConnector.this.connectors = connectors;
                    listener.onChannelsUpdated(connectors);
                } else {
                    ImLog.warn(TAG, "Missing user or token lost after queryConnectorInfo().");
                    listener.onError(ERROR_SESSION_MISSING, "Missing user or token lost after queryConnectorInfo().");
                }
            }
        };
        ConfigManager configStore = context.getConfigStore();
        if (forceRefresh) {
            configStore.fetchRemote(callback);
        } else {
            configStore.fetchIfExpired(callback);
        }
    }

    /**
     * host holds a JSON object whose imServerList array contains connector URI strings. Each
     * connector gets the stored certificate under EXTRA_SSL_CA, which may be null. Two URIs yield
     * two connectors in the same order; if parsing fails partway, the connectors built so far are
     * kept.
     */
    private List<ChannelConnector> readConnectorsFromConfig() {
        ConfigManager configStore = context.getConfigStore();
        String json = configStore.getString("host", null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        String ca = configStore.getString("certificate", null);
        List<ChannelConnector> connectors = new ArrayList<>();
        try {
            JSONObject configObj = JSON.parseObject(json);
            JSONArray imList = configObj.getJSONArray("imServerList");
            if (imList != null) {
                for (int i = 0, size = imList.size(); i < size; i++) {
                    String uriStr = imList.getString(i);
                    Uri uri = Uri.parse(uriStr);
                    ChannelConnector conn = ChannelConnector.fromUri(uri);
                    conn.putString("cn.gardero.im.EXTRA_SSL_CA", ca);
                    connectors.add(conn);
                }
            }
            ImLog.debug(TAG, "load config into connector, new Uri: %s", connectors);
        } catch (Exception e) {
            ImLog.warn(TAG, e);
        }

        return connectors;
    }

    /**
     * Debug URIs are a JSON array of URI strings in the SDK prefs under DEBUG_CONNECTOR_URI_KEY.
     * They are added after the configured connectors, into the given list or a new one if it is
     * null, and they get no certificate extra.
     */
    private List<ChannelConnector> appendDebugConnectors(List<ChannelConnector> connectors) {
        if (connectors == null) {
            connectors = new ArrayList<>();
        }

        SharedPreferences preferences = ModuleManager.getSdkContext().getPrefs();
        String debugURI = preferences.getString(ChannelController.DEBUG_CONNECTOR_URI_KEY, null);
        // PushInterceptor: receives raw push messages; true means the message was intercepted.
        if (!TextUtils.isEmpty(debugURI)) {
            JSONArray array = JSON.parseArray(debugURI);
            if (array != null) {
                for (int i = 0, size = array.size(); i < size; i++) {
                    Uri uri = Uri.parse(array.getString(i));
                    connectors.add(ChannelConnector.fromUri(uri));
                }
            }
        }
        return connectors;
    }
}
