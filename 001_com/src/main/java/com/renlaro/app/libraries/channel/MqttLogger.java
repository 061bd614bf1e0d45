/*
 * Receives log calls from the Paho MQTT client through its Logger interface and sends each of them
 * to ImLog. Every severity method, with or without inserts and a throwable, funnels into log. log
 * formats the text once and chooses one of the output methods by level. initialise,
 * setResourceName and dumpTrace hand off to methods with empty bodies, so they have no effect.
 * sourceMethod is passed along everywhere but never written out.
 */
package com.renlaro.app.libraries.channel;

import java.util.ResourceBundle;

import org.eclipse.paho.client.mqttv3.logging.Logger;

/**
 * Adapts the MQTT client logger to ImLog with an "MQTTV3|source" tag. Verbose, setName, close
 * and logBundle are ignored. The client's levels map as: severe to error, warning to warn, info to
 * info, config and fine to debug, finer and finest to verbose.
 */
public class MqttLogger implements Logger {

    /**
     * Joined with the source as "MQTTV3|source" to form each ImLog tag.
     */
    private static final String TAG = "MQTTV3";

    private static final boolean ENABLED = false;

    /**
     * Each output method forwards its format and arguments unchanged under the combined tag; the
     * throwable overloads pass the exception instead of text.
     */
    public void debug(String source, String format, Object... args) {
        ImLog.debug(TAG + "|" + source, format, args);
    }

    public void info(String source, String format, Object... args) {
        ImLog.info(TAG + "|" + source, format, args);
    }

    public void warn(String source, String format, Object... args) {
        ImLog.warn(TAG + "|" + source, format, args);
    }

    public void warn(String source, Throwable throwable) {
        ImLog.warn(TAG + "|" + source, throwable);
    }

    public void error(String source, String format, Object... args) {
        ImLog.error(TAG + "|" + source, format, args);
    }

    public void error(String source, Throwable throwable) {
        ImLog.error(TAG + "|" + source, throwable);
    }

    public void verbose(String source, String format, Object... args) {
    }

    public void setName(String name) {
    }

    public void close() {
    }

    public void logBundle(ResourceBundle resourceBundle, String source, String eventMessage) {
    }
    // The MQTT client's Logger interface, routed to the methods above.

    @Override
    public void initialise(ResourceBundle messageCatalog, String loggerID, String resourceName) {
        // Hands off to logBundle, which has an empty body, so the catalog, logger ID and resource
        // name are discarded.
        logBundle(messageCatalog, loggerID, resourceName);
    }

    @Override
    public void setResourceName(String logContext) {
        // Hands off to setName, which has an empty body, so the context name is not kept.
        setName(logContext);
    }

    @Override
    public boolean isLoggable(int level) {
        // Every level counts as loggable except FINER and FINEST, the two levels whose messages
        // log sends to the empty verbose method.
        return level != FINER && level != FINEST;
    }

    @Override
    public void severe(String sourceClass, String sourceMethod, String msg) {
        // Each severity overload passes its own level constant to log, with null inserts or a null
        // throwable when the overload lacks them.
        log(SEVERE, sourceClass, sourceMethod, msg, null, null);
    }

    @Override
    public void severe(String sourceClass, String sourceMethod, String msg, Object[] inserts) {
        log(SEVERE, sourceClass, sourceMethod, msg, inserts, null);
    }

    @Override
    public void severe(String sourceClass, String sourceMethod, String msg, Object[] inserts, Throwable thrown) {
        log(SEVERE, sourceClass, sourceMethod, msg, inserts, thrown);
    }

    @Override
    public void warning(String sourceClass, String sourceMethod, String msg) {
        log(WARNING, sourceClass, sourceMethod, msg, null, null);
    }

    @Override
    public void warning(String sourceClass, String sourceMethod, String msg, Object[] inserts) {
        log(WARNING, sourceClass, sourceMethod, msg, inserts, null);
    }

    @Override
    public void warning(String sourceClass, String sourceMethod, String msg, Object[] inserts, Throwable thrown) {
        log(WARNING, sourceClass, sourceMethod, msg, inserts, thrown);
    }

    @Override
    public void info(String sourceClass, String sourceMethod, String msg) {
        log(INFO, sourceClass, sourceMethod, msg, null, null);
    }

    @Override
    public void info(String sourceClass, String sourceMethod, String msg, Object[] inserts) {
        log(INFO, sourceClass, sourceMethod, msg, inserts, null);
    }

    @Override
    public void info(String sourceClass, String sourceMethod, String msg, Object[] inserts, Throwable thrown) {
        log(INFO, sourceClass, sourceMethod, msg, inserts, thrown);
    }

    @Override
    public void config(String sourceClass, String sourceMethod, String msg) {
        log(CONFIG, sourceClass, sourceMethod, msg, null, null);
    }

    @Override
    public void config(String sourceClass, String sourceMethod, String msg, Object[] inserts) {
        log(CONFIG, sourceClass, sourceMethod, msg, inserts, null);
    }

    @Override
    public void config(String sourceClass, String sourceMethod, String msg, Object[] inserts, Throwable thrown) {
        log(CONFIG, sourceClass, sourceMethod, msg, inserts, thrown);
    }

    @Override
    public void fine(String sourceClass, String sourceMethod, String msg) {
        log(FINE, sourceClass, sourceMethod, msg, null, null);
    }

    @Override
    public void fine(String sourceClass, String sourceMethod, String msg, Object[] inserts) {
        log(FINE, sourceClass, sourceMethod, msg, inserts, null);
    }

    @Override
    public void fine(String sourceClass, String sourceMethod, String msg, Object[] inserts, Throwable thrown) {
        log(FINE, sourceClass, sourceMethod, msg, inserts, thrown);
    }

    @Override
    public void finer(String sourceClass, String sourceMethod, String msg) {
        // FINER and FINEST reach log like the other levels but end in verbose, so their messages
        // are dropped.
        log(FINER, sourceClass, sourceMethod, msg, null, null);
    }

    @Override
    public void finer(String sourceClass, String sourceMethod, String msg, Object[] inserts) {
        log(FINER, sourceClass, sourceMethod, msg, inserts, null);
    }

    @Override
    public void finer(String sourceClass, String sourceMethod, String msg, Object[] inserts, Throwable thrown) {
        log(FINER, sourceClass, sourceMethod, msg, inserts, thrown);
    }

    @Override
    public void finest(String sourceClass, String sourceMethod, String msg) {
        log(FINEST, sourceClass, sourceMethod, msg, null, null);
    }

    @Override
    public void finest(String sourceClass, String sourceMethod, String msg, Object[] inserts) {
        log(FINEST, sourceClass, sourceMethod, msg, inserts, null);
    }

    @Override
    public void finest(String sourceClass, String sourceMethod, String msg, Object[] inserts, Throwable thrown) {
        log(FINEST, sourceClass, sourceMethod, msg, inserts, thrown);
    }

    @Override
    public void log(int level, String sourceClass, String sourceMethod, String msg, Object[] inserts, Throwable thrown) {
        // Inserts are merged once, before the level is chosen. Only SEVERE and WARNING also log a
        // non-null throwable, as a second entry after the text. INFO, CONFIG and FINE log only the
        // text and drop the throwable. FINER, FINEST and any unknown level go to verbose. The text
        // is always passed as the argument of a fixed "%s" format, so the message is never used as
        // the format string.
        String text = formatMessage(msg, inserts);
        if (level == SEVERE) {
            error(sourceClass, "%s", text);
            if (thrown != null) {
                error(sourceClass, thrown);
            }
        } else if (level == WARNING) {
            warn(sourceClass, "%s", text);
            if (thrown != null) {
                warn(sourceClass, thrown);
            }
        } else if (level == INFO) {
            info(sourceClass, "%s", text);
        } else if (level == CONFIG || level == FINE) {
            debug(sourceClass, "%s", text);
        } else {
            verbose(sourceClass, "%s", text);
        }
    }

    @Override
    public void trace(int level, String sourceClass, String sourceMethod, String msg, Object[] inserts, Throwable thrown) {
        // Handles trace output exactly like log at the same level, so any level other than the
        // five matched ones is dropped.
        log(level, sourceClass, sourceMethod, msg, inserts, thrown);
    }

    @Override
    public String formatMessage(String msg, Object[] inserts) {
        // Appends the inserts after a space in Arrays.toString form rather than substituting
        // placeholders. Example: "connect {0}" with inserts {"host", 5} gives "connect {0} [host,
        // 5]". A null or empty array returns msg unchanged.
        if (inserts == null || inserts.length == 0) {
            return msg;
        }
        return msg + " " + java.util.Arrays.toString(inserts);
    }

    @Override
    public void dumpTrace() {
        // Hands off to close, which has an empty body, so nothing is dumped.
        close();
    }
}
