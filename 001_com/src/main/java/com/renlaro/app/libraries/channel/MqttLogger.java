package com.renlaro.app.libraries.channel;

import java.util.ResourceBundle;

/**
 * Adapts the MQTT client logger to Log2 with an "MQTTV3|source" tag. Verbose, setName, close
 * and logBundle are ignored.
 */
public class MqttLogger implements Logger {

    private static final String TAG = "MQTTV3";

    /**
     * This flag is never read; every level except verbose is always forwarded.
     */
    private static final boolean ENABLED = false;

    @Override
    public void debug(String source, String format, Object... args) {
        Log2.debug(TAG + "|" + source, format, args);
    }

    @Override
    public void info(String source, String format, Object... args) {
        Log2.info(TAG + "|" + source, format, args);
    }

    @Override
    public void warn(String source, String format, Object... args) {
        Log2.warn(TAG + "|" + source, format, args);
    }

    @Override
    public void warn(String source, Throwable throwable) {
        Log2.warn(TAG + "|" + source, throwable);
    }

    @Override
    public void error(String source, String format, Object... args) {
        Log2.error(TAG + "|" + source, format, args);
    }

    @Override
    public void error(String source, Throwable throwable) {
        Log2.error(TAG + "|" + source, throwable);
    }

    @Override
    public void verbose(String source, String format, Object... args) {
    }

    @Override
    public void setName(String name) {
    }

    @Override
    public void close() {
    }

    @Override
    public void logBundle(ResourceBundle resourceBundle, String source, String eventMessage) {
    }
}
