/*
 * Holds one parsed resolver reply: JsonField maps the keys code, success and res onto fields, and
 * res becomes a list of IpDomain entries, each with a domain name, its IP strings and a ttl. Every
 * scalar value, including success and ttl, is kept as a String, so callers parse it themselves.
 */
package com.renlaro.app.libraries.channel;

import java.util.List;

import jaldedex.ackerman.link.houyidns.common.ErrorCode;

public class HdnsResponse implements JsonBean {

    @JsonField(value = "code")
    private String code;

    @JsonField(value = "success")
    private String success;

    @JsonField(value = "res")
    private List<IpDomain> results;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public List<IpDomain> getResults() {
        return results;
    }

    public void setResults(List<IpDomain> results) {
        this.results = results;
    }

    /**
     * 单个域名数据
     */
    public class IpDomain implements Cloneable {

        /**
         * IpDomain is a non-static inner class, so each instance is tied to an enclosing
         * HdnsResponse.
         */
        @JsonField(value = "dn")
        private String domain;

        @JsonField(value = "ips")
        private List<String> ips;

        @JsonField(value = "ttl")
        private String ttl;

        /**
         * An instance field used only as the log tag in copy().
         */
        private final String tag = IpDomain.class.getSimpleName();

        @Override
        public Object clone() throws CloneNotSupportedException {
            // Delegates to copy(), so it returns null when cloning fails instead of throwing.
            return copy();
        }

        public String getDomain() {
            return domain;
        }

        public void setDomain(String domain) {
            this.domain = domain;
        }

        public List<String> getIps() {
            return ips;
        }

        public void setIps(List<String> ips) {
            this.ips = ips;
        }

        public String getTtl() {
            return ttl;
        }

        public void setTtl(String ttl) {
            this.ttl = ttl;
        }

        public IpDomain copy() {
            IpDomain copy = null;
            try {
                // Object.clone copies field references, so the copy shares the same ips list;
                // changing that list's contents shows in both objects.
                copy = (IpDomain) super.clone();
            } catch (CloneNotSupportedException e) {
                HttpDnsLogger.errorf(tag, "HDNS Error: %s", ErrorCode.HDNS_302);
            }
            return copy;
        }

        @Override
        public String toString() {
            return "IpDomain{" +
                    "dn='" + domain + '\'' +
                    ", ips=" + ips +
                    ", ttl='" + ttl + '\'' +
                    '}';
        }
    }
}
