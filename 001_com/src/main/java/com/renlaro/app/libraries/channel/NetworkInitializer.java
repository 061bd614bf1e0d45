/*
 * Init task that installs the HTTP channel under number 6. It registers a PostBodyJsonBuilder
 * encoder and an HttpGateway channel with LogBridge logging for that number, makes the channel
 * NetClient's default, and reports success at once.
 */
package com.renlaro.app.libraries.channel;

import android.app.Application;

public class NetworkInitializer extends InitTask {

    private final NetworkEventListener listener;

    public NetworkInitializer() {
        // Without a listener, null is handed to HttpGateway as is.
        this.listener = null;
    }

    public NetworkInitializer(NetworkEventListener listener) {
        this.listener = listener;
    }

    @Override
    protected void execute(Application application, InitTaskCallback callback) {
        RequestEncoderRouter.getInstance().registerEncoder(6, new PostBodyJsonBuilder());
        NetClient.getInstance().registerChannel(6, new HttpGateway(listener), new LogBridge());
        // The default is set only after the channel under that number has been registered.
        NetClient.getInstance().setDefaultChannel(6);

        callback.onSuccess();
    }

    @Override
    protected String getTaskName() {
        return "NetworkInitializer";
    }

    /**
     * Callback set that is passed into HttpGateway when the channel is created.
     */
    public interface NetworkEventListener {

        void onInfo(String tag, String message, String args);

        void onError(String tag, String message, String args, Throwable t);

        void onRequestFinished(boolean success, String service, String method, String api, long cost,
            int statusCode, String message, String traceId);
    }
}
