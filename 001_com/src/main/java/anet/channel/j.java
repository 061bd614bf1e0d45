/*
 * Keeps two per-host tables: m entries keyed by their a field in a ConcurrentHashMap, and integers
 * in a HashMap guarded by locking on that map.
 */
package anet.channel;

import android.text.TextUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Store controls for host
 */
class j {
    Map<String, Integer> a = new HashMap<String, Integer>();

    Map<String, m> b = new ConcurrentHashMap<String, m>();

    void a(m info) {
        if (info == null)
            throw new NullPointerException("info is null");
        if (TextUtils.isEmpty(info.a))
            throw new IllegalArgumentException("host cannot be null or empty");

        // A second entry with the same host replaces the first.
        b.put(info.a, info);
    }

    m a(String host) {
        // Returns the removed entry, or null if the host had none.
        return b.remove(host);
    }

    m b(String host) {
        return b.get(host);
    }

    Collection<m> a() {
        // The returned collection is a live view, so later puts and removes show through it.
        return b.values();
    }

    void a(String host, int value) {
        if (TextUtils.isEmpty(host))
            throw new IllegalArgumentException("host cannot be null or empty");

        synchronized (a) {
            a.put(host, value);
        }
    }

    public int c(String host) {
        synchronized (a) {
            Integer cur = a.get(host);
            // -1 stands for a host with no stored value.
            return (cur == null) ? -1 : cur;
        }
    }
}
