package com.renlaro.app.libraries.channel;

/**
 * This adapts the network library's logger onto LogFacade. debug, info, warn and error forward to
 * the Object variants.
 */
public class LogBridge implements NetLog.Logger {

    @Override
    public void debugObject(Object log, Object... extra) {
        LogFacade.debugObject(log, extra);
    }

    @Override
    public void infoObject(Object log, Object... extra) {
        LogFacade.infoObject(log, extra);
    }

    @Override
    public void warnObject(Object log, Object... extra) {
        LogFacade.warnObject(log, extra);
    }

    @Override
    public void errorObject(Object log, Object... extra) {
        LogFacade.errorObject(log, extra);
    }

    @Override
    public void verbose(String message, Object... extra) {
        LogFacade.verbose(message, extra);
    }

    @Override
    public void debug(String message, Object... extra) {
        LogFacade.debugObject(message, extra);
    }

    @Override
    public void info(String message, Object... extra) {
        LogFacade.infoObject(message, extra);
    }

    @Override
    public void warn(String message, Object... extra) {
        LogFacade.warnObject(message, extra);
    }

    @Override
    public void error(String message, Object... extra) {
        LogFacade.errorObject(message, extra);
    }

    @Override
    public void severe(String message, Object... extra) {
        LogFacade.severe(message, extra);
    }

    @Override
    public boolean isEnabled() {
        return false;
    }
}
