/*
 * Data bean whose fields are mapped to JSON keys by the JsonField annotation. The keys differ from
 * the field names in one case: the dns array is bound to the key "dn", while the other four keys
 * match their field names. The accessors read and write the fields directly, and the array is
 * returned and stored as given.
 */
package com.renlaro.app.libraries.channel;

public class IpInfo implements JsonBean {


    @JsonField(value = "dn")
    private String[] dns;

    @JsonField(value = "ip")
    private String ip;

    @JsonField(value = "isp")
    private String isp;

    @JsonField(value = "net")
    private String net;

    @JsonField(value = "ldns")
    private String ldns;

    public String[] getDns() {
        return dns;
    }

    public void setDns(String[] dns) {
        this.dns = dns;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getIsp() {
        return isp;
    }

    public void setIsp(String isp) {
        this.isp = isp;
    }

    public String getNet() {
        return net;
    }

    public void setNet(String net) {
        this.net = net;
    }

    public String getLdns() {
        return ldns;
    }

    public void setLdns(String ldns) {
        this.ldns = ldns;
    }
}
