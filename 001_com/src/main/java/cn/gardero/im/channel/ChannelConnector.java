/*
 * Describes one endpoint the channel can connect to: a name, scheme, host and port, plus an
 * optional Bundle of extra values. It converts to a URI string, with the name as a query
 * parameter, and back from a Uri, filling in a fallback name and port when they are missing.
 * Equality and hashing cover the four endpoint fields only, so extras never affect whether two
 * connectors match.
 */
package cn.gardero.im.channel;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Objects;

public class ChannelConnector {

    public static final String SCHEME_TCP = "tcp";

    public static final String SCHEME_SSL = "ssl";

    public static final String SCHEME_WS = "ws";

    private String name;

    private String scheme;

    private String host;

    private int port;

    /**
     * Stays null until the first put call creates it; every getter below checks for null and falls
     * back to its default or to null, so reads before any write never throw.
     */
    private Bundle extras;

    public String getScheme() {
        return scheme;
    }

    public String getName() {
        return name;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public Bundle getExtras() {
        return extras;
    }

    public void putInt(String key,  int value) {
        if (extras == null) {
            extras = new Bundle();
        }
        extras.putInt(key, value);
    }

    public void putLong(String key, long value) {
        if (extras == null) {
            extras = new Bundle();
        }
        extras.putLong(key, value);
    }

    public void putString(String key, String value) {
        if (extras == null) {
            extras = new Bundle();
        }
        extras.putString(key, value);
    }

    public void putParcelable(String key, Parcelable parcelable) {
        if (extras == null) {
            extras = new Bundle();
        }
        extras.putParcelable(key, parcelable);
    }

    public int getInt(String key, int defaultValue) {
        return extras != null ? extras.getInt(key, defaultValue) : defaultValue;
    }

    public long getLong(String key, long defaultValue) {
        return extras != null ? extras.getLong(key, defaultValue) : defaultValue;
    }

    public String getString(String key) {
        return extras != null ? extras.getString(key) : null;
    }

    /**
     * The element type T is chosen by the caller and is not checked here.
     */
    public <T extends Parcelable> T getParcelable(String key) {
        return extras != null ? extras.<T>getParcelable(key) : null;
    }

    public ChannelConnector(String name, String scheme, String host, int port) {
        this.name = name;
        this.scheme = scheme;
        this.host = host;
        this.port = port;
    }

    public String toUri() {
        String uri = scheme + "://" + host;
        if (port > 0) {
            uri += ":" + port;
        }
        if (name != null) {
            uri += "?name=" + Uri.encode(name);
        }
        return uri;
    }

    /**
     * Overwrites the four endpoint fields in place but leaves extras untouched; a null Uri changes
     * nothing. The name falls back from the name query parameter to the scheme and then to
     * "unspecified". A missing port, which Uri reports as -1, becomes 80 whatever the scheme.
     */
    public void setFromUri(Uri uri) {
        if (uri == null) {
            return;
        }

        String name = uri.getQueryParameter("name");
        if (name == null || name.length() == 0) {
            name = uri.getScheme();
        }
        if (name == null || name.length() == 0) {
            name = "unspecified";
        }

        String host = uri.getHost();
        int port = uri.getPort();
        if (port <= 0) {
            port = 80;
        }

        this.name = name;
        this.scheme = uri.getScheme();
        this.host = host;
        this.port = port;
    }

    /**
     * Parses like setFromUri but returns a new connector, or null for a null Uri. Because toUri
     * drops a port of zero, a connector with port 0 comes back from toUri and then fromUri with
     * port 80, and no longer equals the original.
     */
    public static ChannelConnector fromUri(Uri uri) {
        if (uri == null) {
            return null;
        }

        String name = uri.getQueryParameter("name");
        if (name == null || name.length() == 0) {
            name = uri.getScheme();
        }
        if (name == null || name.length() == 0) {
            name = "unspecified";
        }

        String scheme = uri.getScheme();
        String host = uri.getHost();
        int port = uri.getPort();
        if (port <= 0) {
            port = 80;
        }

        return new ChannelConnector(name, scheme, host, port);
    }

    /**
     * Like toUri but without the name query, so connectors with different names can share one
     * address.
     */
    public String toAddress() {
        if (port > 0) {
            return scheme + "://" + host + ":" + port;
        }
        return scheme + "://" + host;
    }

    /**
     * TextUtils.equals treats two null strings as equal, so connectors with the same port and
     * all-null text fields match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ChannelConnector that = (ChannelConnector) o;
        return port == that.port &&
                TextUtils.equals(name, that.name) &&
                TextUtils.equals(scheme, that.scheme) &&
                TextUtils.equals(host, that.host);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, scheme, host, port);
    }

    @Override
    public String toString() {
        return "ChannelConnector{" +
                "name='" + name + '\'' +
                ", scheme='" + scheme + '\'' +
                ", host='" + host + '\'' +
                ", port=" + port +
                '}';
    }
}
