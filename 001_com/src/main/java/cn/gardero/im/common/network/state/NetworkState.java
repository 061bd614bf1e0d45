package cn.gardero.im.common.network.state;

/**
 * The kind of network the device is on, as {@link NetworkStateMonitor} resolves it. The values are
 * shared constants: the monitor rewrites extra (the APN or subtype) and operator on every call.
 */
public enum NetworkState {

    UNAVAILABLE("unavailable"),
    WIFI("wifi"),
    NET_2G_WAP("2g_wap"),
    NET_2G("2g"),
    NET_3G("3g"),
    NET_4G("4g");

    private final String name;

    private String extra;

    private String operator;

    NetworkState(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isWifi() {
        return this == WIFI;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }
}
