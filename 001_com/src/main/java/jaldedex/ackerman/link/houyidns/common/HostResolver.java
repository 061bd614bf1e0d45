/*
 * Picks one address for a domain from a nested table keyed first by carrier or network type and
 * then by domain. It rotates through each domain's address list using a shared counter. The table
 * is filled lazily from an optional provider the first time a lookup finds it empty, and the
 * provider is not consulted again while the table has entries. resolve tries the device carrier
 * first and then falls back to the network type or a fallback key.
 */
package jaldedex.ackerman.link.houyidns.common;

import android.content.Context;

import com.renlaro.app.libraries.channel.NetworkUtils;
import com.renlaro.app.libraries.channel.StringUtils;

import jaldedex.ackerman.link.houyidns.sync.Provider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * host地址解析
 *
 */
public class HostResolver {

    private final Map<String, Map<String, List<String>>> addressTable;

    /**
     * Supplied by the caller, so resolvers built on the same counter advance one shared rotation.
     */
    private final AtomicInteger counter;

    private Provider<Map<String, Map<String, List<String>>>> source;

    public HostResolver(AtomicInteger counter, Map<String, Map<String, List<String>>> addressTable) {
        this.counter = counter;
        // A null table is replaced with a new HashMap so that lookup can fill it. A non-null table
        // is assigned directly, so the caller's map receives the provider's entries.
        this.addressTable = null == addressTable ? new HashMap<>() : addressTable;
    }

    public HostResolver(AtomicInteger counter, Map<String, Map<String, List<String>>> addressTable, Provider<Map<String, Map<String, List<String>>>> source) {
        this.counter = counter;
        this.addressTable = null == addressTable ? new HashMap<>() : addressTable;
        this.source = source;
    }

    public String resolve(final Context context, final String domain) {
        String carrier = NetworkUtils.getCarrier(context);
        String address = lookup(carrier, domain);
        if (StringUtils.isEmpty((CharSequence) address)) {
            String ssid = NetworkUtils.getNetworkType(context);
            // When the network type is wifi (case-insensitive) or empty, the fallback key is used.
            // Any other non-empty type is itself used as the carrier key.
            if ("wifi".equalsIgnoreCase(ssid)) {
                address = lookup("", domain);
            } else if (StringUtils.isNotEmpty((CharSequence) ssid)) {
                address = lookup(ssid, domain);
            } else {
                address = lookup("", domain);
            }
        }
        return address;
    }

    private String lookup(String carrier, String domain) {
        if (null == carrier) {
            return null;
        }
        // The provider is asked only while the table has no entries. A null or empty result leaves
        // the table empty, so the next call tries again.
        if (addressTable.size() == 0) {
            if (null == source) {
                return null;
            }
            Map<String, Map<String, List<String>>> dataSource = source.get();
            if (null == dataSource || dataSource.size() <= 0) {
                return null;
            }
            addressTable.putAll(dataSource);
        }
        Map<String, List<String>> table = addressTable.get(carrier);
        if (null == table) {
            return null;
        }
        String address = null;
        List<String> hosts = table.get(domain);
        if (null != hosts && hosts.size() > 0) {
            // 取模各个ip
            address = hosts.get(counter.getAndIncrement() % hosts.size());
        }
        return address;
    }

    public Provider<Map<String, Map<String, List<String>>>> getSource() {
        return source;
    }

    public void setSource(Provider<Map<String, Map<String, List<String>>>> source) {
        this.source = source;
    }
}
