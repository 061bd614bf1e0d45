/*
 * Runnable that pushes one ChannelMessage through a worker chain obtained from the ChannelEngine.
 * It returns with a warning if the request is null or the engine is missing or not running.
 * Otherwise it asks the engine for a chain, notifies the engine of the message and runs the chain.
 * On any exception it reports the error to the engine and then aborts the chain.
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.im.channel.exception.ChannelException;

public class PipelineTask implements Runnable {
    private static final String TAG = "Pipeline";
    private ChannelEngine engine;
    private ChannelMessage request;

    PipelineTask(ChannelEngine engine, ChannelMessage request) {
        this.engine = engine;
        this.request = request;
    }

    @Override
    public void run() {
        if (request == null) {
            ImLog.warn(TAG, "request is null!");
            return;
        }

        if (engine == null || !engine.isRunning()) {
            ImLog.warn(TAG, "engine is not working now!!");
            return;
        }

        // A null chain means nothing runs, onInitMessage is skipped and no error is reported.
        ChannelChain chain = engine.obtainWorkerChain(request);
        if (chain != null) {
            engine.onInitMessage(request);
            try {
                chain.execute(request);
            } catch (ChannelException e) {
                // The message's tag is recorded as the handler name, and onError is called before
                // the chain is aborted.
                e.setHandlerName(request.getTag());
                ImLog.warn(TAG, "Channel exception on pipeline, state: %s, handler: %s",
                    ChannelMessage.statusName(request.getStatus()), request.getTag());
                ImLog.warn(TAG, e);

                engine.onError(request, e);
                chain.abort();
            } catch (Exception e) {
                ImLog.warn(TAG, "Unexpected channel exception on pipeline, state: %s, handler: %s",
                    ChannelMessage.statusName(request.getStatus()), request.getTag());
                ImLog.warn(TAG, e);

                // Any other exception is wrapped, so the engine always receives a ChannelException
                // carrying the tag.
                ChannelException ce = new ChannelException(e);
                ce.setHandlerName(request.getTag());
                engine.onError(request, ce);
                chain.abort();
            }
        }
    }
}
