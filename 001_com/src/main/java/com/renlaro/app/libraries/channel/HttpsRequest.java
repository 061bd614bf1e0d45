/*
 * Runs one POST over HTTPS as a Runnable. It can send the request to an IP obtained through
 * HTTPDNS while keeping the original host name for the Host header and the certificate check.
 * run() calls makeRequestWithRetries(), which calls makeRequest() up to three times and leaves a
 * code in responseCode: -1 for no network, -3 for an unknown host, -4 for other failures, or a
 * positive HTTP status. A read body goes to onResponse and the last failure to onFailure. cancel()
 * may come from another thread; it sets an atomic flag that the worker polls, and it reports -2 at
 * once.
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.im.channel.network.NetworkUtils;
import android.content.Context;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class HttpsRequest implements RequestHandle, Runnable {
    private static final String TAG = "AsyncHttpsRequest";
    private final Context context;
    
    private final String url;
    
    private final String body;  //Post 请求参数
    
    /**
     * Set only when run() ends without a cancel.
     */
    private volatile boolean finished;//本次请求是否已被处理完成
    
    /**
     * Reset only in the constructors, so running the same instance again continues from the old
     * count.
     */
    private int retryCount;//本次请求的重试次数
    
    //线程安全的boolean值
    private final AtomicBoolean cancelled = new AtomicBoolean();//本次请求是否被用户手动取消了
    
    private final ResponseListener responseHandler;//请求结果的处理监听器
    
    private HttpsURLConnection connection = null;
    
    /**
     * Starts at -1, becomes the HTTP status once read, and is replaced by negative codes on
     * failure; run() passes it to onFailure.
     */
    private int responseCode = -1;
    
    private Map<String, String> headers;
    
    /**
     * A null or empty value means the URL's host is resolved normally.
     */
    private final String hostIp;
    
    public HttpsRequest(Context context, String hostIp, String url, String postBody, ResponseListener responseHandler) {
        this.context = HttpPreconditions.checkNotNull(context, "context");
        // Unlike the other arguments, hostIp is not checked, so null is accepted.
        this.hostIp = hostIp;
        this.url = HttpPreconditions.checkNotNull(url, "url");
        this.body = HttpPreconditions.checkNotNull(postBody, "body");
        this.responseHandler = HttpPreconditions.checkNotNull(responseHandler, "responseHandler");
        this.resetRetryCount();
    }
    
    public HttpsRequest(
            Context context,
            String hostIp,
            String url,
            String postBody,
            Map<String, String> headers,
            ResponseListener responseHandler
    ) {
        this.context = HttpPreconditions.checkNotNull(context, "context");
        this.hostIp = hostIp;
        this.url = HttpPreconditions.checkNotNull(url, "url");
        this.body = HttpPreconditions.checkNotNull(postBody, "body");
        this.responseHandler = HttpPreconditions.checkNotNull(responseHandler, "responseHandler");
        this.headers = headers;
        
        this.resetRetryCount();
    }
    
    private void resetRetryCount() {
        this.retryCount = 0;
    }
    
    @Override
    public void run() {
        // A cancel that arrives before the task starts skips all network work.
        if (this.isCancelled()) {
            return;
        }
        
        try {
            //retry if the request failed
            this.makeRequestWithRetries();
        } catch (Exception error) {
            // Unlike AsyncHttpRequest, failures are reported here even after a cancel, so the listener
            // can get a failure after the -2 one.
            HttpDnsLogger.error(TAG, error, "makeRequestWithRetries returned error");
            this.responseHandler.onFailure(this.responseCode, null, error);
        }
        
        // A cancelled run never marks itself finished.
        if (this.isCancelled()) {
            return;
        }
        
        this.finished = true;
    }
    
    /**
     * @throws IOException socket调用出错的时候
     */
    private void makeRequestWithRetries() throws IOException {
        IOException cause = null;
        boolean retry = true;
        
        // Same three-attempt policy and response codes as AsyncHttpRequest.
        while (retry) {
            try {
                this.makeRequest();
                return;
            } catch (UnknownHostException e) {
                cause = new IOException("UnknownHostException exception: " + e.getMessage());
                retry = this.shouldRetry(++this.retryCount);
                // For repeated unknown hosts the count goes 1, 2 (both retry), then 3 (stop), with
                // -3 reported.
                this.responseCode = -3;
            } catch (IOException e) {
                // A cancel that lands while an attempt fails ends the loop quietly.
                if (this.isCancelled()) {
                    return;
                }
                cause = e;
                // Any positive status stops retrying here, not only 400 and above. For example, a
                // 200 followed by a read timeout on the body breaks the loop with 200 kept, and
                // run() reports onFailure(200, null, error).
                if (this.responseCode > 0) {
                    break;
                }
                retry = this.shouldRetry(++this.retryCount);
                // The -1 from a no-network failure is kept; makeRequest has already set other
                // transport failures to -4.
                if (this.responseCode != -1) {
                    this.responseCode = -4;
                }
            } catch (Exception e) {
                // A non-I/O exception, including one thrown by onResponse, is wrapped and not
                // retried.
                HttpDnsLogger.error(TAG, e, "Unhandled exception origin cause");
                cause = new IOException("Unhandled exception: " + e.getMessage());
                this.responseCode = -4;
                break;
            }
            
        }
        
        // cause is always set here, because the loop only falls through from inside a catch block.
        throw cause;
    }
    
    /**
     * 具体处理请求
     */
    private void makeRequest() throws IOException {
        // This check is outside the try below, so its -1 is not overwritten by that catch.
        if (!NetworkUtils.isNetworkConnected(this.context)) {
            this.responseCode = -1;
            HttpDnsLogger.info(TAG, "makeRequest no network...");
            throw new IOException("No NetWork...");
        }
        
        try {
            
            URL url = new URL(this.url);
            
            //这里如果 hostIp 不为空说明httpdns成功获取了ip
            if (StringUtils.isNotEmpty(this.hostIp)) {
                HttpDnsLogger.info(TAG, "Get IP: " + this.hostIp + " for host: " + url.getHost() + " from HTTPDNS successfully!");
                // 通过HTTPDNS获取IP成功，进行URL替换和HOST头设置
                String newUrl = this.url.replaceFirst(url.getHost(), this.hostIp);
                // 设置请求的URL为新的URL是这里关键，注意原来的域名需要设置在HOST header上
                this.connection = (HttpsURLConnection) new URL(newUrl).openConnection();
                // 设置HTTP请求头Host域
                this.connection.setRequestProperty("Host", url.getHost());
            } else {
                // 如果HTTPDNS返回IP为空，走Local DNS解析
                this.connection = (HttpsURLConnection) url.openConnection();
            }
            
            // The verifier reads the connection field while the TLS handshake runs inside
            // connect(), when that field still refers to this connection.
            this.connection.setHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession sslSession) {
                    //利用HTTPDNS获取IP的时，实际URL域名与Host域名不同，需要用Host域名校验，否则会校验失败
                    String host = connection.getRequestProperty("Host");
                    //如果没有获取到HTTPDNS的IP，则使用本地HOST校验方式，即与实际URL的域名校验
                    if (null == host) {
                        host = connection.getURL().getHost();
                    }
                    //使用https的默认校验方式，对主机名和证书进行校验
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, sslSession);
                }
            });
            
            this.connection.setConnectTimeout(10 * 1000);//单位毫秒
        
            this.connection.setReadTimeout(10 * 1000);//单位毫秒
        
            this.connection.setDoOutput(true);//使用 URL 连接进行输出
        
            this.connection.setDoInput(true);//使用 URL 连接进行输入
        
            this.connection.setRequestMethod("POST");//设置请求方法为POST
        
            this.connection.setUseCaches(false);//POST请求不使用缓存
        
            // Redirects are not followed, so a 3xx status and its body reach onResponse as they
            // are.
            this.connection.setInstanceFollowRedirects(false);
            
            // Same header rule as the plain HTTP request: the default form Content-Type is used
            // unless the caller supplies a non-empty one under that exact key.
            if (headers == null || StringUtils.isEmpty(headers.get("Content-Type"))) {
                this.connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            }
            if (headers != null && headers.size() > 0) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    String headerName = entry.getKey();
                    String headerValue = entry.getValue();
                    if (StringUtils.isNotEmpty(headerName)) {
                        connection.addRequestProperty(headerName, headerValue);
                    }
                }
            }
            
            // Also changes this property for the whole JVM, as in AsyncHttpRequest.
            System.setProperty("http.keepAlive", "false");
            this.connection.connect();
            
            // A cancel between connect() and the write returns before the body is sent.
            if (this.isCancelled()) {
                return;
            }
            
            DataOutputStream dos = new DataOutputStream(this.connection.getOutputStream());
            
            //写入POST请求参数
            dos.write(this.body.getBytes("UTF-8"));
            
            dos.flush();//刷新缓冲区
            
            // The status is read before the body, so a positive code is kept if reading the body
            // then fails.
            this.responseCode = this.connection.getResponseCode();
            
            dos.close();
            
            byte[] response = StreamUtils.readBytes(this.connection.getInputStream());
            
            this.connection.disconnect();
            
            String responseBody = new String(response, "UTF-8");
            
            // A cancel during the read suppresses onResponse, so the listener sees only the -2
            // from cancel().
            if (this.isCancelled()) {
                return;
            }
            
            this.responseHandler.onResponse(this.responseCode, responseBody);
            
        } catch (IOException e) {
            //连接失败
            HttpDnsLogger.error(TAG, e, "SSL Request Error!");
            if (this.isCancelled()) {
                HttpDnsLogger.info(TAG, "makeRequest--主动断开HTTP连接");
            } else {
                // Unset or negative codes, such as -3 left by an earlier attempt, become -4; a
                // received status is kept.
                if (this.responseCode <= 0) {
                    this.responseCode = -4;
                }
                throw e;
            }
        } finally {
            if (this.isCancelled()) {
            }
            //释放连接引用
            if (this.connection != null) {
                // Only the reference is cleared here; disconnect() is called on the success path
                // above.
                this.connection = null;
            }
        }
    }
    
    @Override
    public boolean isCancelled() {
        return this.cancelled.get();
    }
    
    @Override
    public boolean isDone() {
        // True right after cancel(), even while the worker may still be running.
        return this.isCancelled() || this.finished;
    }
    
    @Override
    public boolean cancel() {
        // The flag is set before the callback and is never cleared, so every call repeats the -2
        // callback and returns true.
        this.cancelled.set(true);
        // Same immediate -2 failure callback as AsyncHttpRequest.
        this.responseHandler.onFailure(-2, null, null);
        return this.isCancelled();
    }
    
    /**
     * 根据已重试的次数判断是否还需要重试
     *
     * @param retries 已经重试的次数
     */
    private boolean shouldRetry(int retries) {
        // Called after the increment, so counts 1 and 2 allow another attempt and 3 stops.
        return retries < 3;
    }
}
