/*
 * Plain data holder grouping a resolved answer with its ttl, timestamp and server list.
 */
package com.renlaro.app.libraries.channel;

import java.util.List;

public class DnsResult {

    public HdnsResponse.IpDomain answer;
    public int ttl;
    public long timestamp;
    public List<String> servers;

}
