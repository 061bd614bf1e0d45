/*
 * Synchronous HTTP client for text bodies. post() and get() each open a new HttpURLConnection with
 * the configured timeouts and Content-Type, then return the response body decoded as UTF-8 on the
 * calling thread. Failures reach the caller as IOException, with no retry. Builder supplies the
 * defaults and the TimeUnit; the constructor converts both timeouts into milliseconds once.
 */
package com.renlaro.app.libraries.channel;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

/**
 * 使用HttpUrlConnection，可一起构建http conn和发起请求
 */
public class CommonHttpClient implements TextHttpClient {
    
    private static final String TAG = "CommonHttpClient";
    
    /**
     * Holds the status from the last post(), or -4 after a failed post(); get() does not change
     * it. Posts on one instance share this field, so each call overwrites it.
     */
    private int responseCode = -1;
    
    /**
     * Kept only for reference; both timeouts are already converted to milliseconds in the
     * constructor.
     */
    private TimeUnit timeUnit = TimeUnit.MILLISECONDS;
    
    private int connectTimeout = -1;
    
    private int readTimeout = -1;
    
    private String contentType;
    
    /**
     * timeUnit is used without a null check; the Builder path always provides a non-null unit.
     */
    public CommonHttpClient(TimeUnit timeUnit, int connectTimeout, int readTimeout, String contentType) {
        this.timeUnit = timeUnit;
        // Timeouts are converted from the given unit to milliseconds. For example,
        // SECONDS with 10 gives 10000 ms, and MINUTES with 1 gives 60000 ms.
        this.connectTimeout = (int) timeUnit.toMillis(connectTimeout);
        this.readTimeout = (int) timeUnit.toMillis(readTimeout);
        this.contentType = contentType;
    }
    
    @Override
    public String post(String url, String body) throws IOException {
        HttpURLConnection connection;
        DataOutputStream dos = null;
        InputStream is = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            
            connection.setConnectTimeout(this.connectTimeout);//单位毫秒
            
            connection.setReadTimeout(this.readTimeout);//单位毫秒
            
            connection.setDoOutput(true);//使用 URL 连接进行输出
            
            connection.setDoInput(true);//使用 URL 连接进行输入
            
            connection.setRequestMethod("POST");//设置请求方法为POST
            
            connection.setUseCaches(false);//POST请求不使用缓存
            
            connection.setInstanceFollowRedirects(true);
            
            connection.setRequestProperty("Content-Type", contentType);
            
            // This sets a JVM-wide system property, not a per-connection option.
            System.setProperty("http.keepAlive", "false");
            
            connection.connect();
            
            dos = new DataOutputStream(connection.getOutputStream());
            
            //写入POST请求参数
            dos.write(body.getBytes("UTF-8"));
            
            dos.flush();//刷新缓冲区
            
            // The status is read before the input stream is opened. A status of 400 or more makes
            // getInputStream() throw, so post() throws instead of returning the error body.
            this.responseCode = connection.getResponseCode();
            
            // Closed here and again in finally; the second close runs inside the try block that
            // ignores exceptions.
            dos.close();
            
            is = connection.getInputStream();
            
            byte[] response = StreamUtils.readBytes(is);
            
            connection.disconnect();
            
            return new String(response, "UTF-8");
        } catch (IOException e) {
            // Any failure leaves -4, even when a status was already read.
            this.responseCode = -4;
            throw e;
        } finally {
            // Close errors are swallowed so they do not replace the original exception or the
            // returned body.
            try {
                if (dos != null) {
                    dos.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                //do nothing
            }
        }
    }
    
    @Override
    public String get(String url, String body) throws IOException {
        try {
            // The body is appended unchanged after "?", so it must already be an encoded query
            // string; an empty body leaves a trailing "?".
            url = url + "?" + body;
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(this.connectTimeout);//单位毫秒
            connection.setReadTimeout(this.readTimeout);//单位毫秒
            connection.setRequestMethod("GET");//设置请求方法为GET
            connection.setUseCaches(false);
            connection.setInstanceFollowRedirects(true);
            
            // No body is sent for GET, but the Content-Type header is still set.
            connection.setRequestProperty("Content-Type", contentType);
            
            System.setProperty("http.keepAlive", "false");
            connection.connect();
            byte[] response = StreamUtils.readBytes(connection.getInputStream());
            connection.disconnect();
            return new String(response, "UTF-8");
        } catch (IOException e) {
            throw e;
        }
    }
    
    
    public static Builder builder() {
        return new Builder();
    }
    
    public static class Builder {
        private TimeUnit timeUnit = TimeUnit.MILLISECONDS;
        /**
         * The defaults are read in whatever unit is chosen. For example, timeUnit(SECONDS) alone
         * gives 10000 s, which is 10,000,000 ms.
         */
        private Integer connectTimeout = 10000;
        private Integer readTimeout = 10000;
        private String contentType = "application/x-www-form-urlencoded";
        
        public Builder() {
        }
        
        public Builder contentType(String contentType) {
            this.contentType = contentType;
            return this;
        }
        
        public Builder timeUnit(TimeUnit timeUnit) {
            // A null unit falls back to milliseconds, so build() never passes null to the
            // constructor.
            this.timeUnit = timeUnit == null ? TimeUnit.MILLISECONDS : timeUnit;
            return this;
        }
        
        public Builder connectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }
        
        public Builder readTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }
        
        /**
         * Each call creates a new client from the current values, so one Builder can produce
         * several clients.
         */
        public CommonHttpClient build() {
            return new CommonHttpClient(this.timeUnit, this.connectTimeout, this.readTimeout, this.contentType);
        }
    }
}
