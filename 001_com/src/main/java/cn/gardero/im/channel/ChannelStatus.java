/*
 * Lists the lifecycle states a channel reports. translateStatus returns each constant's own name
 * as a string. Passing null throws NullPointerException, because a switch on a null enum reference
 * fails before any case is checked.
 */
package cn.gardero.im.channel;

public enum ChannelStatus {
    INIT,
    DISPATCHING,
    CONNECTING,
    LOGINING,
    WORKING,
    LOGOUTING,
    DISCONNECTING,
    SUSPEND;

    public static String translateStatus(ChannelStatus status) {
        switch (status) {
            case INIT:
                return "INIT";
            case DISPATCHING:
                return "DISPATCHING";
            case CONNECTING:
                return "CONNECTING";
            case LOGINING:
                return "LOGINING";
            case WORKING:
                return "WORKING";
            case LOGOUTING:
                return "LOGOUTING";
            case DISCONNECTING:
                return "DISCONNECTING";
            case SUSPEND:
                return "SUSPEND";
            default:
                return "UNKNOWN";
        }
    }
}
