/*
 * Connects to an MQTT broker with an asynchronous client and bridges it to the channel listener.
 * send() keeps the client while the URI and client id are unchanged, otherwise builds a new one,
 * then connects with a persistent session and optional TLS; for a new connection onStart comes
 * from connectComplete(). onReceive() publishes each packet at QoS 1, and start() disconnects and
 * reports a stop. Broker traffic comes back through messageArrived() and deliveryComplete() as
 * packets. The disconnecting flag lets connectionLost() tell a requested drop from an unexpected
 * one.
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.im.channel.ChannelConnector;
import cn.gardero.im.channel.exception.ChannelException;

import java.util.Objects;

import javax.net.ssl.SSLSocketFactory;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.internal.wire.MqttWireMessage;
import org.eclipse.paho.client.mqttv3.internal.wire.PubAck;
import org.eclipse.paho.client.mqttv3.logging.LoggerFactory;
import org.eclipse.paho.client.mqttv3.p;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MqttDriver extends ChannelDriver implements MqttCallbackExtended {

    /**
     * Keys read from the connector with getString(): client id, user name, password
     * (EXTRA_KEYWORD) and the path of a PEM CA certificate used for the ssl scheme.
     */
    public static final String EXTRA_CLIENT_ID = "cn.gardero.im.EXTRA_CLIENT_ID";
    public static final String EXTRA_USERNAME = "cn.gardero.im.EXTRA_USERNAME";
    public static final String EXTRA_KEYWORD = "cn.gardero.im.EXTRA_KEYWORD";
    public static final String EXTRA_SSL_CA = "cn.gardero.im.EXTRA_SSL_CA";
    private static final int KEEP_ALIVE_SECONDS = 30;
    private static final int QOS = 1;
    private static final long DISCONNECT_TIMEOUT_MS = 10000L;
    private static final int CONNECT_TIMEOUT_SECONDS = 30;
    private static final int MAX_INFLIGHT = 10;
    private MqttAsyncClient client;
    private String serverUri;
    private String clientId;
    /**
     * Cleared just before connect() and set just before disconnect(); connectionLost() reads it to
     * choose status 0 or 3.
     */
    private boolean disconnecting = false;

    @Override
    public void send(ChannelConnector connector) {
        // Route the MQTT client's logging through MqttLogger.
        LoggerFactory.setLogger(MqttLogger.class.getName());

        String uri = connector.toAddress();
        String newClientId = connector.getString(EXTRA_CLIENT_ID);

        // A changed URI or client id drops the old client reference, so the else branch below
        // builds a fresh client for the new target.
        if (!Objects.equals(serverUri, uri) || !Objects.equals(clientId, newClientId)) {
            client = null;
        }

        // A client that is still connected is reused and the listener hears onStart at once. An
        // existing but disconnected client falls through and connects again with fresh options.
        if (client != null) {
            if (client.isConnected()) {
                ImLog.warn("ChannelIO >> Driver", "client is already connected!");
                listener.onStart(this);
                return;
            }
        } else {
            MemoryPersistence persistence = new MemoryPersistence();
            MqttAsyncClient newClient;
            try {
                newClient = new MqttAsyncClient(uri, newClientId, persistence);
            } catch (MqttException e) {
                listener.onDownstreamError(this, 1, toChannelException(e));
                return;
            }
            newClient.setCallback(this);
            this.client = newClient;
            this.serverUri = uri;
            this.clientId = newClientId;
        }

        String username = connector.getString(EXTRA_USERNAME);
        String password = connector.getString(EXTRA_KEYWORD);
        MqttConnectOptions options = new MqttConnectOptions();
        // The session is kept on the broker across connections, and the library does not reconnect
        // by itself, so a drop is only reported through connectionLost().
        options.setCleanSession(false);
        options.setAutomaticReconnect(false);
        options.setKeepAliveInterval(KEEP_ALIVE_SECONDS);
        options.setUserName(username);
        options.setPassword(password.toCharArray());
        options.setConnectionTimeout(CONNECT_TIMEOUT_SECONDS);
        options.setMaxInflight(MAX_INFLIGHT);
        // Version 4 selects MQTT 3.1.1.
        options.setMqttVersion(4);

        if ("ssl".equalsIgnoreCase(connector.getScheme())) {
            String caPath = connector.getString(EXTRA_SSL_CA);
            // build() returns either an SSLSocketFactory or a ChannelException, so the result is
            // told apart by type; a ChannelException is reported with status 6.
            Object factory = new SslSocketFactoryBuilder().setPemCertificate(caPath).build();
            if (factory instanceof ChannelException) {
                listener.onDownstreamError(this, 6, (ChannelException) factory);
            } else if (factory instanceof SSLSocketFactory) {
                options.setSocketFactory((SSLSocketFactory) factory);
            }
        }

        try {
            ImLog.info("ChannelIO >> Driver", "ready to connect %s, clientId: %s, username: %s, password: %s",
                uri, newClientId, username, "******");
            // Cleared before connecting, so any later connection loss counts as unexpected (status
            // 3) until start() sets it again.
            disconnecting = false;
            client.connect(options, null, new IMqttActionListener() {

                @Override
                public void onFailure(IMqttToken token, Throwable throwable) {
                    // A failure that is not an MqttException gets status 402. Dropping the client
                    // makes the next send() build a new one.
                    ChannelException exception = toChannelException(throwable, 402);
                    listener.onDownstreamError(MqttDriver.this, 1, exception);
                    client = null;
                }

                // Nothing is reported here; the listener hears onStart from connectComplete(),
                // which the client calls once the connection is up.
                @Override
                public void onSuccess(IMqttToken iMqttToken) {
                    // ignore
                }

            });
        } catch (MqttException e) {
            ImLog.warn("ChannelIO >> Driver", "Error on connect MqttClient.");
            ImLog.warn("ChannelIO >> Driver", e);
            listener.onDownstreamError(this, 1, toChannelException(e));
            client = null;
        }
    }

    @Override
    public void onReceive(Packable packet) {
        // Status 4 is used both for a missing client and for a failed publish.
        if (client == null) {
            ImLog.warn("ChannelIO >> Driver", "Please init MqttClient first.");
            listener.onDownstreamError(this, 4, null);
            return;
        }
        MqttPacket pair = (MqttPacket) packet;
        MqttMessage message = pair.getMqttMessage();
        // Every outgoing message is forced to QoS 1 and not retained, whatever the packet carried.
        message.setQos(QOS);
        message.setRetained(false);
        String topic = pair.getTopic();

        try {
            client.publish(topic, message);
        } catch (MqttException e) {
            ImLog.warn("ChannelIO >> Driver", "Error on publish message: %s", pair);
            ImLog.warn("ChannelIO >> Driver", e);
            listener.onDownstreamError(this, 4, toChannelException(e));
        }
    }

    @Override
    public void start() {
        if (client == null) {
            ImLog.warn("ChannelIO >> Driver", "Please init MqttClient first.");
            return;
        }
        // With no client, or one that is not connected, the method returns early and neither
        // onUpstreamError nor onStop is reported.
        if (!client.isConnected()) {
            ImLog.warn("ChannelIO >> Driver", "The MqttClient has NOT been connected yet.");
            return;
        }
        try {
            disconnecting = true;
            client.disconnect(DISCONNECT_TIMEOUT_MS, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken iMqttToken) {
                    ImLog.debug("ChannelIO >> Driver", "Success on disconnect MqttClient.");
                }

                @Override
                public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                    ImLog.warn("ChannelIO >> Driver", "Error on disconnect MqttClient.");
                }
            });
        } catch (MqttException e) {
            ImLog.warn("ChannelIO >> Driver", "Exception on disconnect MqttClient.");
        } finally {
            // Runs whether or not disconnect() threw, so once a disconnect is attempted the
            // listener hears status 0 and onStop, and the client reference is dropped.
            this.listener.onUpstreamError(this, 0, null);
            this.listener.onStop(this);
            client = null;
        }
    }

    @Override
    public ChannelChain.Builder configureUpstream(ChannelChain.Builder builder) {
        return builder.addHandlerLast("packer", new MqttPublishEncoder()).addHandlerLast("channel-write", new PacketSink(this));
    }

    @Override
    public ChannelChain.Builder configureDownstream(ChannelChain.Builder builder) {
        return builder.addHandlerLast("parser", new MqttInboundParser()).addHandlerLast("single",
            new PacketToCollectionHandler());
    }

    @Override
    public void connectComplete(boolean reconnect, String serverURI) {
        // For a new connection, onStart reaches the listener from here, after the broker accepted
        // the connection.
        ImLog.info("ChannelIO >> Driver", "connect complete: reconnect: %b, uri: %s", reconnect, serverURI);
        listener.onStart(this);
    }

    @Override
    public void connectionLost(Throwable throwable) {
        ImLog.warn("ChannelIO >> Driver", "connect lost: reconnect, uri: %s", serverUri);
        if (throwable != null) {
            ImLog.warn("ChannelIO >> Driver", throwable);
        }
        // Status 0 marks a loss during a requested disconnect and 3 an unexpected one. A cause
        // that is not an MqttException is wrapped with 403.
        int status = disconnecting ? 0 : 3;
        ChannelException exception = toChannelException(throwable, 403);
        listener.onUpstreamError(this, status, exception);
    }

    @Override
    public void messageArrived(String topic, MqttMessage mqttMessage) throws Exception {
        p message = new p(mqttMessage);
        // A stock PUBACK carries none of the IM ack's fields: the stand-in client reads the ack from
        // the broker's response, and hands it on ahead of that response.
        PubAck ack = PubAck.of(message);
        // When of() finds no ack in the message, only the message packet is delivered.
        if (ack != null) {
            listener.onPacket(this, new MqttAckPacket(ack));
        }
        MqttPacket packet = new MqttPacket(topic, message);
        ImLog.debug("ChannelIO >> Driver", "message arrived, mqttId: %d, topic: %s, packet: %s", mqttMessage.getId(),
            topic, packet);
        listener.onPacket(this, packet);
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
        // At QoS 1 the response to a publish is the broker's PUBACK. Only then is an ack packet
        // passed on; other responses are just logged.
        MqttWireMessage wireMessage = token.getResponse();
        if (wireMessage instanceof PubAck) {
            PubAck message = (PubAck) wireMessage;
            MqttAckPacket ack = new MqttAckPacket(message);
            listener.onPacket(this, ack);
        }
        ImLog.debug("ChannelIO >> Driver", "delivery complete, msgId: %d", token.getMessageId());
    }

    public static ChannelException toChannelException(MqttException e) {
        if (e != null) {
            String message = e.getMessage();
            // Reason code 0 with a cause means a lower-level error was wrapped, so the message is
            // rebuilt from that cause; for example, a ConnectException cause gives a message
            // starting "MQTT client: ConnectException: ".
            if (e.getReasonCode() == 0 && e.getCause() != null) {
                Throwable cause = e.getCause();
                message = "MQTT client: " + cause.getClass().getSimpleName() + ": " + cause.getMessage();
            }
            return new ChannelException(e.getReasonCode(), message, e);
        } else {
            // A null exception maps to status 599 with "unknown error".
            return new ChannelException(599, "unknown error");
        }
    }

    /**
     * An MqttException keeps its own reason code, any other throwable gets the given status, and
     * null gets the given status with "unknown error".
     */
    public static ChannelException toChannelException(Throwable e, int status) {
        if (e instanceof MqttException) {
            return toChannelException((MqttException) e);
        } else if (e != null) {
            return new ChannelException(status, e.getMessage(), e);
        } else {
            return new ChannelException(status, "unknown error");
        }
    }

}
