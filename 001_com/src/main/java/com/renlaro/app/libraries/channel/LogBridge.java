/*
 * Adapts the NetLog.Logger interface to LogFacade, forwarding each level with its extra arguments.
 * The Object and String variants of a level go to the same LogFacade call, and fatal maps to
 * severe.
 */
package com.renlaro.app.libraries.channel;

public class LogBridge implements NetLog.Logger {

    @Override
    public void debug(Object log, Object... extra) {
        LogFacade.debugObject(log, extra);
    }

    @Override
    public void info(Object log, Object... extra) {
        LogFacade.infoObject(log, extra);
    }

    @Override
    public void warn(Object log, Object... extra) {
        LogFacade.warnObject(log, extra);
    }

    @Override
    public void verbose(Object log, Object... extra) {
        // LogFacade.verbose takes a String, so the object is converted with String.valueOf, which
        // turns null into "null".
        LogFacade.verbose(String.valueOf(log), extra);
    }

    /**
     * Routes to the same LogFacade call as error.
     */
    public void errorObject(Object log, Object... extra) {
        LogFacade.errorObject(log, extra);
    }

    @Override
    public void verboseText(String message, Object... extra) {
        LogFacade.verbose(message, extra);
    }

    @Override
    public void debugText(String message, Object... extra) {
        LogFacade.debugObject(message, extra);
    }

    @Override
    public void infoText(String message, Object... extra) {
        LogFacade.infoObject(message, extra);
    }

    @Override
    public void warnText(String message, Object... extra) {
        LogFacade.warnObject(message, extra);
    }

    @Override
    public void error(String message, Object... extra) {
        LogFacade.errorObject(message, extra);
    }

    @Override
    public void fatal(String message, Object... extra) {
        LogFacade.severe(message, extra);
    }

    @Override
    public boolean isEnabled() {
        // Returns false unconditionally.
        return false;
    }
}
