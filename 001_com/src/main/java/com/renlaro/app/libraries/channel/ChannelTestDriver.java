/*
 * Stands in for a network driver and posts every listener callback to the main thread. send stores
 * the connector, reports start at once and delivers a fake push packet 3000 ms later. Each
 * onReceive answers 2000 ms later with an empty packet of type 4. onReceive relies on the handler
 * that send creates, so send must run first. configureUpstream appends a PacketSink bound to this
 * driver, and configureDownstream appends a PacketToCollectionHandler.
 */
package com.renlaro.app.libraries.channel;

import android.os.Handler;
import android.os.Looper;

import cn.gardero.im.channel.ChannelConnector;

/**
 * 实现一个驱动的基本模式
 */
public class ChannelTestDriver extends ChannelDriver {

    private Handler handler;

    private ChannelConnector connector;

    private static final String TEST_PAYLOAD = "Hey, Captain!";

    @Override
    public void send(ChannelConnector connector) {
        ImLog.info("ChannelIO >> Driver", "open, connector: %s", connector);
        this.connector = connector;

        // A handler on the main looper makes every callback from this driver run on the main
        // thread; each send replaces the previous handler.
        handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(ChannelTestDriver.this);
            }
        });

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The packet has trace ID "push_trace_id", QoS 1 and type 5. The same payload
                // bytes go into both the body and the attached PushMessage, whose guid suffix,
                // seqNo and sendTime all come from the current time.
                ChannelPacket packet = new ChannelPacket("push_trace_id", 1, 5);
                long now = System.currentTimeMillis();
                PushMessage pushMessage = new PushMessage("push_trace_id", "testguid" + now, now, now, "test_push", TEST_PAYLOAD.getBytes());
                packet.setBody(TEST_PAYLOAD.getBytes());
                packet.setAttachment(pushMessage);
                listener.onPacket(ChannelTestDriver.this, packet);
            }
        }, 3000);
    }

    @Override
    public void onReceive(Packable packable) {
        ImLog.info("ChannelIO >> Driver", "write, packable: %s", packable);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The reply carries only trace ID "puback_trace_id", QoS 1 and type 4, with no
                // body or attachment.
                ChannelPacket packet = new ChannelPacket("puback_trace_id", 1, 4);
                listener.onPacket(ChannelTestDriver.this, packet);
            }
        }, 2000);
    }

    @Override
    public void start() {
        // Although it is named start, this closes the driver (ChannelEngine calls it to stop): it
        // drops the connector, then reports the upstream close and the stop, in that order.
        ImLog.info("ChannelIO >> Driver", "close, connector: %s", connector);
        this.connector = null;
        listener.onUpstreamError(this, 0, null);
        listener.onStop(this);
    }

    @Override
    public ChannelChain.Builder configureUpstream(ChannelChain.Builder chain) {
        // Appended under the name "write_test".
        return chain.addHandlerLast("write_test", new PacketSink(this));
    }

    @Override
    public ChannelChain.Builder configureDownstream(ChannelChain.Builder chain) {
        return chain.addHandlerLast("singleton", new PacketToCollectionHandler());
    }
}
