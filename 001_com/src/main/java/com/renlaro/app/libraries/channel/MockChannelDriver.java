/*
 * Simulates a channel without a network. send() creates the main-thread handler and only reports
 * the driver as started, while onReceive() answers each outgoing packet after a delay with a reply
 * that a subclass builds. start() reports a normal stop. Subclasses supply buildReply() and
 * toPacket(). The handler exists only after send(), so send() must run before onReceive() can post
 * anything.
 */
package com.renlaro.app.libraries.channel;

import android.os.Handler;
import android.os.Looper;

import cn.gardero.im.channel.ChannelConnector;

public abstract class MockChannelDriver extends ChannelDriver {

    protected static final String LOG_TAG = "IO >> MockDriver";
    protected ChannelConnector connector;
    /**
     * Delay in milliseconds before a reply from buildReply() is delivered; with 2000, a reply
     * arrives two seconds after onReceive() queued it.
     */
    protected long responseDelayMillis = 2000;
    protected Handler handler;

    @Override
    public void send(ChannelConnector connector) {
        this.handler = new Handler(Looper.getMainLooper());

        this.handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(MockChannelDriver.this);
            }
        });
    }

    @Override
    public void onReceive(final Packable packet) {
        ImLog.info(LOG_TAG, "write, packable: %s", packet);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Packable reply = buildReply(packet);
                deliverPacket(reply);
            }
        }, responseDelayMillis);
    }

    @Override
    public void start() {
        ImLog.info(LOG_TAG, "close, connector: %s", connector);
        this.connector = null;
        listener.onUpstreamError(this, 0, null);
        this.listener.onStop(this);
    }

    protected abstract Packable buildReply(Packable packet);
    protected abstract Packable toPacket(PushMessage message);

    public void deliverPacket(Packable reply) {
        ImLog.debug(LOG_TAG, "test receive: %s", reply);
        // buildReply() may return null, and then nothing reaches the listener.
        if (reply != null) {
            this.listener.onPacket(this, reply);
        }
    }

    public void deliverTestResponse(PushMessage message) {
        ImLog.debug(LOG_TAG, "test receive response: %s", message);
        if (message != null) {
            Packable packet = toPacket(message);
            this.listener.onPacket(this, packet);
        }
    }
}
