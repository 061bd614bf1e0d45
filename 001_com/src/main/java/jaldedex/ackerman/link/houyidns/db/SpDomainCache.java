/*
 * Backs the same per-host cache with SharedPreferences. A static map of DnsResult records is
 * checked first; on a miss, loadDomain parses the stored JSON and adds the result to that map.
 * Each DnsResult holds the domain in answer, the disabled IPs in servers, a save time in
 * timestamp, and the cursor in its ttl field, where -1 marks a host with no usable IP. saveDomains
 * writes fresh records with cursor 0 and no disabled IPs; markIpDisabled updates one record and
 * writes it back through persistDomain. Because most queries go through loadDomain, a query may
 * read preferences.
 */
package jaldedex.ackerman.link.houyidns.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.renlaro.app.libraries.channel.DnsResult;
import com.renlaro.app.libraries.channel.HdnsResponse;
import com.renlaro.app.libraries.channel.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpDomainCache implements DomainCache {

    /**
     * Held for the singleton's whole lifetime and used for every preferences access.
     */
    private Context context;

    private static SpDomainCache instance = null;

    private static final String BLANK_A = "";
    /**
     * 非法下标的序号为-1
     */
    private static final int INVALID_INDEX = -1;
    private static final String BLANK_B = "";
    /**
     * Static in-memory layer shared across instances and keyed by domain name.
     */
    private static Map<String, Object> domainCache = new ConcurrentHashMap<>();

    @SuppressLint("InlinedApi")
    public static SharedPreferences getPrefs(Context context) {
        // On API 11 and later the file is opened in multi-process mode, otherwise in private mode.
        // Every call uses the same file name.
        final int flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE;
        return context.getSharedPreferences(BLANK_A, flag);
    }


    /**
     * 单例
     */
    public static final synchronized SpDomainCache getInstance(Context context) {
        if (null == instance) {
            instance = new SpDomainCache(context);
        }
        return instance;
    }

    private SpDomainCache(Context context) {
        this.context = context;
    }

    /**
     * 返回没有可用ips的host列表
     */
    @Override
    public List<String> getExhaustedHosts() {
        List<String> result = new ArrayList<>();
        for (Map.Entry<String, Object> entry : domainCache.entrySet()) {
            // The cursor comes from DnsResult.ttl. Only records already in memory are checked, not
            // records held only in preferences.
            final int idx = Integer.valueOf(((DnsResult) entry.getValue()).ttl);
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
        persistDomains(domains);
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
        // A memory miss falls back to preferences, and loadDomain also puts the parsed record into
        // the map.
        DnsResult domain = (DnsResult) domainCache.get(host);
        if (null == domain) {
            domain = loadDomain(host);
        }
        if (null == domain) {
            return;
        }
        final HdnsResponse.IpDomain domainIps = domain.answer;
        if (null == domainIps) {
            return;
        }
        final int size = domainIps.getIps().size();
        // Locks the singleton rather than the record, so disables for all hosts are serialized.
        synchronized (this) {
            if (null == domain.servers) {
                domain.servers = new ArrayList<>();
            }
            // The IP is added to the disabled list at most once, even when it is disabled
            // repeatedly.
            if (!domain.servers.contains(ip)) {
                domain.servers.add(ip);
            }
            int i = 0;
            for (String ss : domainIps.getIps()) {
                if (ip.equals(ss)) {
                    // 判断下更新之后有没有全部超时
                    int next = i + 1;
                    if (next >= size) {
                        next = -1;
                        Long latest = domain.timestamp;
                        final long nextTime = System.currentTimeMillis() + 300000L; // 5分钟后重试
                        if (nextTime - latest < 0) {
                            latest = nextTime;
                        }
                        domain.timestamp = latest;
                    }
                    // 下一个
                    domain.ttl = next;
                }
                i++;
            }
        }
        // Written back after the lock is released. persistDomain is synchronized on the same
        // instance, so writes are still serialized.
        persistDomain(domain);
    }

    /**
     * 取域名关联ip库来源
     *
     * @param host host
     * @return 返回默认ip列表
     */
    public HdnsResponse.IpDomain lookupDomain(String host) {
        DnsResult domain = (DnsResult) domainCache.get(host);
        if (null == domain) {
            domain = loadDomain(host);
        }
        return domain.answer;
    }

    /**
     * 返回可用的ip地址
     */
    @Override
    public List<String> getAvailableIps(String host) {
        DnsResult domain = (DnsResult) domainCache.get(host);
        if (null == domain) {
            domain = loadDomain(host);
        }
        if (null == domain) {
            return null;
        }
        final HdnsResponse.IpDomain domainIps = domain.answer;
        // 校验需要查询的ip
        if (null == domainIps || null == domainIps.getIps() || domainIps.getIps().size() < 1) {
            return null;
        }
        // 如果全部不可用，返回null
        int idx = domain.ttl;
        if (idx == INVALID_INDEX || idx < 0) {
            return null;
        }
        // 存储结果的ips
        List<String> ips = new ArrayList<>();
        List<String> servers = domain.servers;
        int size = domainIps.getIps().size();
        for (int i = 0; i < size; i++) {
            // A null disabled list keeps every IP. For example, ips [a,b,c] with servers [b] gives
            // [a,c].
            if (null == servers || (null != servers && !servers.contains(domainIps.getIps().get(i)))) {
                ips.add(domainIps.getIps().get(i));
            }

        }
        return ips;
    }

    @Override
    public Object getDomain(String host) {
        return lookupDomain(host);
    }

    @Override
    public boolean hasHost(String host) {
        // True when the host is in memory or has a stored value. A stored record is loaded into
        // memory as a side effect.
        DnsResult domain = (DnsResult) domainCache.get(host);
        if (null == domain) {
            domain = loadDomain(host);
        }
        return null != domain;
    }

    /**
     * 返回域名是否过期
     */
    @Override
    public boolean isExpired(String host) {
        DnsResult domain = (DnsResult) domainCache.get(host);
        if (null == domain) {
            domain = loadDomain(host);
        }
        if (null != domain) {
            Long insertTime = domain.timestamp;
            final HdnsResponse.IpDomain domainIp = domain.answer;
            // A record without an answer is treated as not expired.
            if (null == domainIp) {
                return false;
            }
            Integer ttl = 0;
            if (StringUtils.isNotEmpty((CharSequence) domainIp.getTtl())) {
                ttl = Integer.valueOf(domainIp.getTtl());
            }
            // Same whole-second comparison as the memory cache: timestamp/1000 + TTL against the
            // current second.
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
        DnsResult domain = (DnsResult) domainCache.get(host);
        if (null == domain) {
            domain = loadDomain(host);
        }
        if (null == domain) {
            return false;
        }
        // A cursor of 0, the value written by saveDomains, returns false right away.
        if (domain.ttl == 0) {
            return false;
        }
        // 索引值超界
        int idx = domain.ttl;
        return idx == INVALID_INDEX || idx < 0;
    }

    /**
     * 从持久缓存读取域名信息到内存副本
     */
    private DnsResult loadDomain(String host) {
        // A missing or empty stored string means the host is unknown, so null is returned.
        SharedPreferences prefs = getPrefs(context);
        final String value = prefs.getString(host, BLANK_B);
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        DnsResult tmpDomain = new DnsResult();
        HdnsResponse response = new HdnsResponse();
        HdnsResponse.IpDomain ipDomain = response.new IpDomain();
        try {
            JSONObject json = new JSONObject(value);
            // The stored cursor becomes ttl; the nested domain object supplies the name, the TTL
            // and the IP array.
            tmpDomain.ttl = json.getInt("idx");
            JSONObject ipDomainJO = json.getJSONObject("domain");
            ipDomain.setDomain(ipDomainJO.getString(BLANK_A));
            ipDomain.setTtl(ipDomainJO.getString("ttl"));
            JSONArray ips = ipDomainJO.getJSONArray(BLANK_A);
            int ipLen = ips.length();
            List<String> ipList = new ArrayList<>(ipLen);
            for (int i = 0; i < ipLen; i++) {
                ipList.add(ips.getString(i));
            }
            ipDomain.setIps(ipList);
            // Disabled IPs are read only when their key is present. Otherwise an empty list is
            // used, so markIpDisabled can add to it.
            if (json.has("disableIps")) {
                JSONArray disableIps = json.getJSONArray("disableIps");
                int disableIpLen = disableIps.length();
                List<String> disableList = new ArrayList<>(disableIpLen);
                for (int i = 0; i < disableIpLen; i++) {
                    disableList.add(disableIps.getString(i));
                }
                tmpDomain.servers = disableList;
            } else {
                tmpDomain.servers = new ArrayList<>();
            }
            tmpDomain.answer = ipDomain;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cached under the domain name taken from the parsed record, not under the host argument.
        domainCache.put(tmpDomain.answer.getDomain(), tmpDomain);
        return tmpDomain;
    }

    public void putStoredValue(String key, String value) {
        // commit writes synchronously on the calling thread.
        getPrefs(context).edit().putString(key, value).commit();
    }

    public String getStoredValue(String key, String defaultValue) {
        // Reads any key from the same preferences file that holds the domain records.
        SharedPreferences prefs = getPrefs(context);
        return prefs.getString(key, defaultValue);
    }

    /**
     * 保存域名对应的ip到持久缓存
     *
     * @param domain 保存域名详情
     */
    private synchronized void persistDomain(final DnsResult domain) {
        try {
            // The in-memory map is updated before the JSON is built, so it changes even if
            // serialization then fails.
            domainCache.put(domain.answer.getDomain(), domain);
            JSONObject json = new JSONObject();
            // The stored cursor is written as 0 and the insertion time as the current clock, not
            // as the record's own values.
            json.put("idx", 0);
            JSONArray disableIps = new JSONArray();
            for (String ip : domain.servers) {
                disableIps.put(ip);
            }
            json.put("disable", disableIps);
            json.put("insertTime", System.currentTimeMillis());
            JSONObject ipDomain = new JSONObject();
            ipDomain.put(BLANK_A, domain.answer.getDomain());
            ipDomain.put("ttl", domain.answer.getTtl());
            JSONArray ips = new JSONArray();
            for (String ip : domain.answer.getIps()) {
                ips.put(ip);
            }
            ipDomain.put(BLANK_A, ips);
            json.put("domain", ipDomain);
            putStoredValue(domain.answer.getDomain(), json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存域名对应的ip到持久缓存
     *
     * @param domains 保存的域名列表
     */
    private synchronized void persistDomains(List<HdnsResponse.IpDomain> domains) {
        // synchronized on the instance like persistDomain, so the two writers never interleave.
        try {
            // Each domain gets a fresh record with cursor 0, no disabled IPs and the current time.
            // The record is placed in memory and written under its domain name.
            for (HdnsResponse.IpDomain domain : domains) {
                DnsResult tmpDomain = new DnsResult();
                tmpDomain.servers = new ArrayList<>();
                tmpDomain.timestamp = System.currentTimeMillis();
                tmpDomain.ttl = 0;
                tmpDomain.answer = domain;
                domainCache.put(domain.getDomain(), tmpDomain);
                JSONObject json = new JSONObject();
                json.put("idx", 0);
                JSONArray disableIps = new JSONArray();
                json.put("disable", disableIps);
                json.put("insertTime", System.currentTimeMillis());
                JSONObject ipDomain = new JSONObject();
                ipDomain.put(BLANK_A, domain.getDomain());
                ipDomain.put("ttl", domain.getTtl());
                JSONArray ips = new JSONArray();
                for (String ip : domain.getIps()) {
                    ips.put(ip);
                }
                ipDomain.put(BLANK_A, ips);
                json.put("domain", ipDomain);
                putStoredValue(domain.getDomain(), json.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
