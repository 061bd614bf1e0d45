/*
 * Runs one POST over HttpURLConnection as a Runnable on a worker thread. It makes up to three
 * attempts in all and reports the outcome through a ResponseListener. run() drives
 * makeRequestWithRetries(), which calls makeRequest() and leaves a code in responseCode: -1 for no
 * network, -3 for an unknown host, -4 for other I/O or unexpected errors, or the HTTP status when
 * the server answered. A read body goes to onResponse and the last failure to onFailure with that
 * code. cancel() may be called from another thread; it sets an atomic flag that the worker checks
 * between steps, and it reports -2 at once.
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.im.channel.network.NetworkUtils;
import android.content.Context;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 使用HttpUrlConnection，可一起构建http conn和发起请求
 */
public class AsyncHttpRequest implements RequestHandle, Runnable {
    private static final String TAG = "AsyncHttpRequest";
    private final Context context;
    
    private final String url;
    
    private final String body;  //Post 请求参数
    
    /**
     * Set only when run() ends without a cancel, whether the request succeeded or a failure was
     * reported.
     */
    private volatile boolean finished;//本次请求是否已被处理完成
    
    /**
     * Counts failed attempts over the object's whole life; it is reset only in the constructors,
     * so running the same instance twice starts from the old count.
     */
    private int retryCount;//本次请求的重试次数
    
    //线程安全的boolean值
    private final AtomicBoolean cancelled = new AtomicBoolean();//本次请求是否被用户手动取消了
    
    private final ResponseListener responseHandler;//请求结果的处理监听器
    
    private HttpURLConnection connection = null;
    
    /**
     * Starts at -1, becomes the HTTP status once one is read, and is overwritten by the negative
     * codes on failure; run() passes it to onFailure.
     */
    private int responseCode = -1;
    
    private Map<String, String> headers;
    
    /**
     * Headers stay null with this constructor, so makeRequest sends only the default form
     * Content-Type.
     */
    public AsyncHttpRequest(Context context, String url, String postBody, ResponseListener responseHandler) {
        this.context = HttpPreconditions.checkNotNull(context, "context");
        this.url = HttpPreconditions.checkNotNull(url, "url");
        this.body = HttpPreconditions.checkNotNull(postBody, "body");
        this.responseHandler = HttpPreconditions.checkNotNull(responseHandler, "responseHandler");
        this.resetRetryCount();
    }
    
    public AsyncHttpRequest(
            Context context,
            String url,
            String postBody,
            Map<String, String> headers,
            ResponseListener responseHandler
    ) {
        this.context = HttpPreconditions.checkNotNull(context, "context");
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
        // A cancel that arrives before the executor starts the task skips all network work;
        // finished stays false, but isDone() is already true through the flag.
        if (this.isCancelled()) {
            return;
        }
        
        try {
            //retry if the request failed
            this.makeRequestWithRetries();
        } catch (Exception error) {
            // cancel() has already sent -2 to the listener, so an error after a cancel is only
            // logged rather than reported a second time.
            if (!this.isCancelled()) {
                this.responseHandler.onFailure(this.responseCode, null, error);
            } else {
                HttpDnsLogger.error(TAG, error, "makeRequestWithRetries returned error");
            }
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
        
        // Trace for repeated unknown hosts: retryCount goes to 1 (retry), then 2 (retry), then 3
        // (stop), so there are at most three attempts.
        while (retry) {
            try {
                this.makeRequest();
                return;
            } catch (UnknownHostException e) {
                cause = new IOException("UnknownHostException exception: " + e.getMessage());
                retry = this.shouldRetry(++this.retryCount);
                this.responseCode = -3;
            } catch (IOException e) {
                // A cancel that lands while an attempt fails ends the loop quietly, because the -2
                // callback has already gone out.
                if (this.isCancelled()) {
                    return;
                }
                cause = e;
                // An HTTP error status is reported as received and the POST is not sent again.
                if (this.responseCode >= 400) {
                    break;
                }
                retry = this.shouldRetry(++this.retryCount);
                // A no-network failure keeps -1 so the listener can tell it apart; makeRequest has
                // already set every other transport failure to -4.
                if (this.responseCode != -1) {
                    this.responseCode = -4;
                }
            } catch (Exception e) {
                // Any non-I/O exception, including one thrown by onResponse inside makeRequest, is
                // wrapped and not retried.
                HttpDnsLogger.error(TAG, e, "Unhandled exception origin cause");
                cause = new IOException("Unhandled exception: " + e.getMessage());
                this.responseCode = -4;
                break;
            }
            
        }
        
        // cause is always set here, because the loop exits without returning only from inside a
        // catch block.
        throw cause;
    }
    
    /**
     * 具体处理请求
     */
    private void makeRequest() throws IOException {
        // This check is outside the try below, so its -1 is not turned into -4 by that catch.
        if (!NetworkUtils.isNetworkConnected(this.context)) {
            this.responseCode = -1;
            HttpDnsLogger.info(TAG, "makeRequest no network...");
            throw new IOException("No NetWork...");
        }
        
        try {
            
            URL url = new URL(this.url);
            
            this.connection = (HttpURLConnection) url.openConnection();
            
            this.connection.setConnectTimeout(10 * 1000);//单位毫秒
            
            this.connection.setReadTimeout(10 * 1000);//单位毫秒
            
            this.connection.setDoOutput(true);//使用 URL 连接进行输出
            
            this.connection.setDoInput(true);//使用 URL 连接进行输入
            
            this.connection.setRequestMethod("POST");//设置请求方法为POST
            
            this.connection.setUseCaches(false);//POST请求不使用缓存
            
            this.connection.setInstanceFollowRedirects(true);
            
            // The default is used only when the caller's map has no non-empty value under the
            // exact key "Content-Type"; the caller's headers are then added on top.
            if (headers == null || StringUtils.isEmpty(headers.get("Content-Type"))) {
                this.connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            }
            if (headers != null && headers.size() > 0) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    String headerName = entry.getKey();
                    String headerValue = entry.getValue();
                    // Entries with a null or empty name are skipped; values are passed through as
                    // given.
                    if (StringUtils.isNotEmpty(headerName)) {
                        connection.addRequestProperty(headerName, headerValue);
                    }
                }
            }
            
            // This is a JVM-wide system property, so it affects every connection in the process.
            System.setProperty("http.keepAlive", "false");
            this.connection.connect();
            
            // A cancel between connect() and the write returns before the body is sent; the
            // finally block still disconnects.
            if (this.isCancelled()) {
                return;
            }
            
            DataOutputStream dos = new DataOutputStream(this.connection.getOutputStream());
            
            //写入POST请求参数
            dos.write(this.body.getBytes("UTF-8"));
            
            dos.flush();//刷新缓冲区
            
            // The status is read before the body so that a code of 400 or more survives when
            // getInputStream() then throws. For example, a 500 leaves responseCode at 500 and
            // run() reports onFailure(500, null, error).
            this.responseCode = this.connection.getResponseCode();
            
            dos.close();
            
            byte[] response = StreamUtils.readBytes(this.connection.getInputStream());
            
            this.connection.disconnect();
            
            String responseBody = new String(response, "UTF-8");
            
            // Called on the worker thread, only when the input stream opened.
            this.responseHandler.onResponse(this.responseCode, responseBody);
            
        } catch (IOException e) {
            
            if (this.isCancelled()) {
                HttpDnsLogger.info(TAG, "makeRequest--主动断开HTTP连接");
            } else {
                // A received status of 400 or more is kept; anything else, such as the initial -1
                // or a -3 left by an earlier attempt, becomes -4.
                if (this.responseCode < 400) {
                    this.responseCode = -4;
                }
                throw e;
            }
        } finally {
            if (this.isCancelled()) {
            }
            //释放连接引用
            if (this.connection != null) {
                // The connection is disconnected on every path, then the reference is dropped.
                this.connection.disconnect();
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
        // True right after cancel(), even while the worker may still be in the middle of an
        // attempt.
        return this.isCancelled() || this.finished;
    }
    
    @Override
    public boolean cancel() {
        // The flag is never cleared, so this always returns true, and every call repeats the -2
        // callback. The open connection is not closed here; the worker notices at its next check.
        this.cancelled.set(true);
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
