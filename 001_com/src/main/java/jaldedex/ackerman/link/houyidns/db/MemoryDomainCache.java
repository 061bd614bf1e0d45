/*
 * Keeps resolved domains in a process-wide concurrent map with one entry per host. Each entry is a
 * small map holding the domain object, its insertion time, a cursor index and, once needed, a flag
 * array marking disabled IPs. saveDomains replaces whole entries with the cursor reset to 0.
 * markIpDisabled flags an IP and moves the cursor past it, setting the cursor to -1 when the last
 * IP is disabled. getAvailableIps returns unflagged IPs from the cursor onward; isExhausted and
 * getExhaustedHosts report negative cursors; isExpired compares insertion time plus the domain's
 * TTL with the clock.
 */
package jaldedex.ackerman.link.houyidns.db;

import com.renlaro.app.libraries.channel.HdnsResponse;
import com.renlaro.app.libraries.channel.HttpDnsLogger;
import com.renlaro.app.libraries.channel.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MemoryDomainCache implements DomainCache {
    private static final String TAG = "";
    /**
     * 非法下标的序号为-1
     */
    private static final int INVALID_INDEX = -1;
    /**
     * Static, so the singleton and any other instance share one map. Keys are the names returned
     * by getDomain() on each saved domain.
     */
    private static Map<String, Object> domainMap = new ConcurrentHashMap<>();
    private static MemoryDomainCache instance = null;

    /**
     * 单例
     */
    public static final synchronized MemoryDomainCache getInstance() {
        if (null == instance) {
            instance = new MemoryDomainCache();
        }
        return instance;
    }

    /**
     * 返回没有可用ips的host列表
     */
    @Override
    public List<String> getExhaustedHosts() {
        List<String> result = new ArrayList<>();
        for (Map.Entry<String, Object> entry : domainMap.entrySet()) {
            final int idx = (int) ((Map) entry.getValue()).get("idx");
            // Any negative cursor counts, so -1 and every other negative value mark a host as
            // exhausted.
            if (idx == INVALID_INDEX || idx < 0) {
                result.add(entry.getKey());
            }
        }
        return result;
    }

    /**
     * 刷新某区域下域名的可用ip列表
     *
     * @param domains hdns获取的域名信息
     */
    @Override
    public void saveDomains(List domains) {
        // New entries are built in a separate map and merged with one putAll. Hosts absent from
        // the list keep their old entries, and every entry saved in one call shares the same
        // insertTime.
        Map<String, Object> newEntries = new ConcurrentHashMap<>();
        final Long insertTime = System.currentTimeMillis();
        HttpDnsLogger.debug(TAG, "Save domain at time: %s", insertTime);
        for (final HdnsResponse.IpDomain domain : (List<HdnsResponse.IpDomain>) domains) {
            // Each entry is an anonymous HashMap filled in its initializer and has no disable
            // array yet, so earlier flags for that host are dropped.
            Map<String, Object> entry = new HashMap<String, Object>() {{
                put("domain", domain.copy());
                put("insertTime", insertTime);
                put("idx", 0);
                HttpDnsLogger.debug(TAG, "Save domain: %s", domain.toString());
            }};
            newEntries.put(domain.getDomain(), entry);
        }
        domainMap.putAll(newEntries);
    }

    /**
     * 某个域名下的某个ip暂时被屏蔽
     *
     * @param host host
     * @param ip   ip
     */
    @Override
    public void markIpDisabled(String host, final String ip) {
        if (StringUtils.isEmpty((CharSequence) ip)) {
            return;
        }
        Map<String, Object> entry = (Map<String, Object>) domainMap.get(host);
        if (null == entry) {
            return;
        }
        final HdnsResponse.IpDomain domainIps = (HdnsResponse.IpDomain) entry.get("domain");
        // The flag array is sized from the IP count when it is first created.
        final int size = domainIps.getIps().size();
        // Locking on the entry map serializes concurrent disables for the same host.
        synchronized (entry) {
            if (null == entry.get("disable")) {
                entry.put("disable", new boolean[size]);
            }
            boolean[] labels = (boolean[]) entry.get("disable");
            int i = 0;
            for (String ss : domainIps.getIps()) {
                // Each matching position is flagged and the cursor moves to the slot after it. For
                // example, with 3 IPs, disabling index 1 sets idx to 2, and disabling index 2 sets
                // idx to -1.
                if (ip.equals(ss)) {
                    labels[i] = true;
                    // 判断下更新之后有没有全部超时
                    int next = i + 1;
                    if (next >= size) {
                        next = -1;
                        Long latest = (Long) entry.get("insertTime");
                        final long nextTime = System.currentTimeMillis() + 300000L; // 5分钟后重试
                        // Caps the stored insertion time at now plus five minutes. An insertion
                        // time earlier than that is left unchanged.
                        if (nextTime - latest < 0) {
                            latest = nextTime;
                        }
                        entry.put("insertTime", latest);
                    }
                    // 下一个
                    entry.put("idx", next);
                }
                i++;
            }
        }
    }

    /**
     * 取域名关联ip库来源
     *
     * @param host host
     * @return 返回默认ip列表
     */
    public HdnsResponse.IpDomain lookupDomain(String host) {
        Map<String, Object> entry = (Map<String, Object>) domainMap.get(host);
        if (null == entry) {
            return null;
        }
        return (HdnsResponse.IpDomain) entry.get("domain");
    }

    /**
     * 返回可用的ip地址
     */
    @Override
    public List<String> getAvailableIps(String host) {
        Map<String, Object> entry = (Map<String, Object>) domainMap.get(host);
        if (null == entry) {
            return null;
        }
        final HdnsResponse.IpDomain domainIps = (HdnsResponse.IpDomain) entry.get("domain");
        // 校验需要查询的ip
        if (null == domainIps.getIps() || domainIps.getIps().size() < 1) {
            return null;
        }
        // 如果全部不可用，返回null
        int idx;
        // A missing cursor is read as 0.
        if (null == entry.get("idx")) {
            idx = 0;
        } else {
            idx = (int) entry.get("idx");
        }
        if (idx == INVALID_INDEX || idx < 0) {
            return null;
        }
        // 存储结果的ips
        List<String> ips = new ArrayList<>();
        // The flag array is created lazily. The loop bound is the smaller of the IP count and the
        // array length, so a size mismatch cannot overrun either one.
        if (null == entry.get("disable")) {
            entry.put("disable", new boolean[domainIps.getIps().size()]);
        }
        boolean[] labels = (boolean[]) entry.get("disable");
        int min = domainIps.getIps().size() < labels.length ? domainIps.getIps().size() : labels.length;
        // 从当前下标开始取未被屏蔽的ip
        for (int i = idx; i < min; i++) {
            if (!labels[i]) {
                ips.add(domainIps.getIps().get(i));
            }
        }
        return ips;
    }

    /**
     * 返回是否缓存了该host
     *
     * @param host host
     */
    @Override
    public boolean hasHost(String host) {
        return domainMap.containsKey(host);
    }

    /**
     * 返回域名是否过期
     */
    @Override
    public boolean isExpired(String host) {
        Map<String, Object> entry = (Map<String, Object>) domainMap.get(host);
        if (null != entry) {
            Long insertTime = (Long) entry.get("insertTime");
            final HdnsResponse.IpDomain domainIp = (HdnsResponse.IpDomain) entry.get("domain");
            Integer ttl = 0;
            if (StringUtils.isNotEmpty((CharSequence) domainIp.getTtl())) {
                ttl = Integer.valueOf(domainIp.getTtl());
            }
            // Compared in whole seconds: a domain inserted at 100 s with TTL 60 expires once the
            // clock passes 160 s. An empty TTL counts as 0, and a non-numeric TTL throws
            // NumberFormatException.
            if (insertTime / 1000 + ttl < System.currentTimeMillis() / 1000) {
                return true;
            }
        }
        return false;
    }

    /**
     * 返回host是否不能用了
     *
     * @param host host
     */
    @Override
    public boolean isExhausted(String host) {
        // An unknown host and a missing cursor both report not exhausted.
        Map<String, Object> entry = (Map<String, Object>) domainMap.get(host);
        if (null == entry) {
            return false;
        }
        if (null == entry.get("idx")) {
            return false;
        }
        // 索引值超界
        int idx = (int) entry.get("idx");
        return idx == INVALID_INDEX || idx < 0;
    }

    @Override
    public Object getDomain(String host) {
        // Returns the stored domain object, or null for an unknown host.
        return lookupDomain(host);
    }
}
