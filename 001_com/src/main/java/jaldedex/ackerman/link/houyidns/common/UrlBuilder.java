/*
 * Holds URL, file-path and carrier constants. buildUrl builds a request URL from a host and a
 * path, first removing an existing scheme from the host so the HTTPS scheme constant can be
 * supplied instead.
 */
package jaldedex.ackerman.link.houyidns.common;

import com.renlaro.app.libraries.channel.StringUtils;

public class UrlBuilder {

    public static final String SERVICE_IP_FILE = "dns/_hyDnsServiceIp.txt";
    public static final String HTTPS_SCHEME = "https";
    public static final String HTTP_SCHEME = "http";
    public static final String MOBILE_PATH = "/mobile";
    public static final String VERSION = "1.1.0";
    public static final String BLANK_B = "";
    public static final String BLANK_E = "";
    public static final String BLANK_F = "";
    public static final String BLANK_G = "";
    public static final String BLANK_H = "";
    public static final String BLANK_I = "";
    public static final String BLANK_J = "";
    public static final String BLANK_K = "";
    public static final String CARRIER_UNICOM = "unicom";
    public static final String BLANK_N = "";
    public static final String BLANK_O = "";
    public static final String BLANK_P = "";
    public static final String BLANK_R = "";

    public static String buildUrl(final String host, final String path) {
        String shost = "";
        // A null or empty host becomes blank, so the replace calls below never run on null.
        if (StringUtils.isEmpty((CharSequence) host)) {
            shost = "";
        } else {
            shost = host;
        }
        shost = shost.replaceFirst("https://", "");
        shost = shost.replaceFirst("http://", "");
        // The scheme, the stripped host and the path are passed as format arguments in that order.
        return String.format("", HTTPS_SCHEME, shost, path);
    }
}
