/*
 * Sends HTTPS POST and GET requests and returns the reply body decoded as UTF-8. When an IP is
 * set, the URL host is replaced by that IP and the real host goes in the Host header, and a
 * hostname verifier checks the certificate against that header instead of the IP. Timeouts,
 * content type and IP are fixed at construction, usually through Builder, while each call keeps
 * its connection and status in instance fields.
 */
package com.renlaro.app.libraries.channel;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import jaldedex.ackerman.link.houyidns.ConnectionSSLSocketFactory;

/**
 * <pre>
 * HTTPS 请求客户端，支持使用 HTTPDNS 获取的 IP 直连并设置 Host 头
 * </pre>
 */
public class HttpsRequestClient implements TextHttpClient {

    private static final String TAG = "CommonHttpsClient";

    private int connectTimeout = -1;
    private int readTimeout = -1;

    /**
     * Last status read by post, or -4 (ERROR_REQUEST_ABORTED) after an IOException in post; get
     * never updates it.
     */
    private int responseCode = -1;
    private TimeUnit timeUnit = TimeUnit.MILLISECONDS;

    private HttpsURLConnection connection = null;

    private String contentType;

    /**
     * When non-null, every request from this client goes to this address, whatever the URL's host.
     */
    private String ip;

    /**
     * Timeouts are stored in milliseconds, converted from the given unit; e.g. SECONDS with 10
     * becomes 10000 and MINUTES with 1 becomes 60000.
     */
    public HttpsRequestClient(TimeUnit timeUnit, int connectTimeout, int readTimeout, String contentType, String ip) {
        this.timeUnit = timeUnit;
        this.connectTimeout = (int) timeUnit.toMillis(connectTimeout);
        this.readTimeout = (int) timeUnit.toMillis(readTimeout);
        this.contentType = contentType;
        this.ip = ip;
    }

    @Override
    public String post(String url, String params) throws IOException {
        DataOutputStream output = null;
        InputStream input = null;
        try {

            URL urlTmp = new URL(url);
            if (ip != null) { // httpDNS获取到IP
                HttpDnsLogger.debug(TAG, "Get IP: " + ip + " for host: " + urlTmp.getHost() + " from HTTPDNS successfully!");
                // 通过HTTPDNS获取IP成功，进行URL替换和HOST头设置
                url = url.replaceFirst(urlTmp.getHost(), ip);
                connection = (HttpsURLConnection) new URL(url).openConnection();
                // The Host header carries the real name for the server and for the hostname
                // verifier below.
                connection.setRequestProperty("Host", urlTmp.getHost());
            } else { // 如果没有通过HTTPDNS获取IP，则走常规解析途径
                connection = (HttpsURLConnection) urlTmp.openConnection();
            }

            // Ignores the hostname argument, which would be the IP after replacement, and asks the
            // platform default verifier to match the session against the Host header, or the URL
            // host when none was set.
            connection.setHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    String host = connection.getRequestProperty("Host");
                    if (null == host) {
                        host = connection.getURL().getHost();
                    }
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
                }
            });

            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");     // Post 请求不能使用缓存
            connection.setUseCaches(false);
            // Redirects are not followed in post, while get follows them.
            connection.setInstanceFollowRedirects(false);
            connection.setRequestProperty("Content-Type", contentType);
            // Sets a system property, which is process-wide rather than tied to this connection.
            System.setProperty("http.keepAlive", "false");

            connection.connect();

            output = new DataOutputStream(connection.getOutputStream());
            // params must be non-null; its UTF-8 bytes are the whole request body.
            output.write(params.getBytes("UTF-8")); // 参数转为二进制流
            output.flush(); // 输出缓冲区的数据
            // For a status of 400 or more, getInputStream below throws IOException, and the catch
            // block then overwrites this status with -4.
            responseCode = connection.getResponseCode();
            output.close();

            // 得到响应流
            input = connection.getInputStream();
            // 获取响应
            byte[] data = StreamUtils.readBytes(input);
            connection.disconnect();
            return new String(data, "UTF-8");
        } catch (IOException e) {
            HttpDnsLogger.error(TAG, e, "SSL Request Error!");
            // Every IOException here, from connecting, writing or an error status, is logged,
            // recorded as -4 and rethrown to the caller.
            responseCode = HttpConstants.ERROR_REQUEST_ABORTED;
            throw e;
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
                if (input != null) {
                    input.close();
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public String get(String url, String params) throws IOException {
        // An empty params leaves a bare trailing ?, and null is appended as the text null.
        url = url + "?" + params;
        try {
            URL urlTmp = new URL(url);
            if (ip != null) { // httpDNS获取到IP
                HttpDnsLogger.debug(TAG, "Get IP: " + ip + " for host: " + urlTmp.getHost() + " from HTTPDNS successfully!");
                // 通过HTTPDNS获取IP成功，进行URL替换和HOST头设置
                url = url.replaceFirst(urlTmp.getHost(), ip);
                connection = (HttpsURLConnection) new URL(url).openConnection();
                connection.setRequestProperty("Host", urlTmp.getHost());
            } else { // 如果没有通过HTTPDNS获取IP，则走常规解析途径
                connection = (HttpsURLConnection) urlTmp.openConnection();
            }

            // Only get installs this socket factory, built from the same connection it is set on.
            ConnectionSSLSocketFactory sslFactory = new ConnectionSSLSocketFactory(connection);
            connection.setSSLSocketFactory(sslFactory);

            connection.setHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    String host = connection.getRequestProperty("Host");
                    if (null == host) {
                        host = connection.getURL().getHost();
                    }
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
                }
            });

            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);

            connection.setRequestMethod("GET");
            connection.setUseCaches(false);
            connection.setInstanceFollowRedirects(true);
            connection.setRequestProperty("Content-Type", contentType);

            System.setProperty("http.keepAlive", "false");

            connection.connect();
            // An error status makes getInputStream throw here as well; the exception propagates
            // without changing responseCode.
            byte[] data = StreamUtils.readBytes(connection.getInputStream());
            connection.disconnect();

            return new String(data, "UTF-8");
        } catch (IOException e) {
            throw e;
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Defaults are 10000 for both timeouts in milliseconds and the form content type; the timeout
     * numbers are read in whatever unit is set last, so setTimeUnit(SECONDS) alone gives 10000
     * seconds.
     */
    public static class Builder {

        private TimeUnit timeUnit = TimeUnit.MILLISECONDS;
        private Integer connectTimeout = HttpConstants.DEFAULT_TIMEOUT;
        private Integer readTimeout = HttpConstants.DEFAULT_TIMEOUT;
        private String contentType = HttpConstants.CONTENT_TYPE_FORM;
        private String ip;

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setTimeUnit(TimeUnit timeUnit) {
            // null falls back to milliseconds, so build never passes a null unit.
            this.timeUnit = timeUnit == null ? TimeUnit.MILLISECONDS : timeUnit;
            return this;
        }

        public Builder setConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public Builder setReadTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        public Builder setIp(String ip) {
            this.ip = ip;
            return this;
        }

        public HttpsRequestClient build() {
            return new HttpsRequestClient(timeUnit, connectTimeout, readTimeout, contentType, ip);
        }
    }
}
