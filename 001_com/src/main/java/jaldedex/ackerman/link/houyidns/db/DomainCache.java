/*
 * Defines a per-host cache of resolved IP lists. It can save fresh results, disable single IPs,
 * and report which hosts are expired or have no usable IP left. The type parameter is the record
 * type that saveDomains accepts and getDomain returns.
 */
package jaldedex.ackerman.link.houyidns.db;

import java.util.List;

public interface DomainCache<T> {

    /**
     * 返回没有可用ips的host列表
     */
    public List<String> getExhaustedHosts();

    /**
     * 保存域名列表
     *
     * @param domains hdns返回当前域名对应的ip列表
     */
    public void saveDomains(List<T> domains);

    /**
     * 禁止ip
     *
     * @param host 域名
     * @param ip   ip地址
     */
    public void markIpDisabled(String host, String ip);

    public List<String> getAvailableIps(String host);

    public boolean hasHost(String host);

    public boolean isExpired(String host);

    public boolean isExhausted(String host);

    public T getDomain(String host);
}
