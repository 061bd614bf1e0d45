/*
 * Sends one HTTP request built from setters and retries it a bounded number of times, optionally
 * encrypting a POST body and decrypting the reply with the same key spec. execute loops over
 * doRequest, which parses the URL once, opens a connection through any system proxy, sets headers,
 * writes the body, reads the reply and decrypts it. Each failing step becomes a failure response
 * with its own error code. Between attempts shouldRetry decides whether to go on, and when a
 * resolver is set, the host in the URL is swapped for a resolved IP while the Host header keeps
 * the original name.
 */
package jaldedex.ackerman.link.http;

import android.text.TextUtils;
import android.util.Base64DataException;
import android.util.Pair;

import android.support.annotation.NonNull;

import com.renlaro.app.libraries.channel.HostResolver;
import com.renlaro.app.libraries.channel.CryptoHandler;
import com.renlaro.app.libraries.channel.HttpLogConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.security.spec.KeySpec;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import jaldedex.ackerman.link.exception.RSAKeyTimeOutException;

import org.json.JSONException;

public class HttpRequest {
    private static final String JSON_CONTENT_TYPE = "application/json; charset=utf-8";
    private static final String CONTENT_LENGTH = "Content-Length";
    private static final String CONTENT_TYPE = "Content-Type";

    /**
     * Parsed into url only while url is still null, so setUrl has no effect on this object once
     * the first attempt has run.
     */
    private String rawUrl;
    /**
     * Current target; after a retry it may hold a resolved IP in place of the host name.
     */
    private URL url;
    private Map<String, String> headers;
    private HttpMethod method;
    private byte[] body;
    private CryptoHandler cipher;
    /**
     * Both timeouts are in milliseconds, as passed to HttpURLConnection.
     */
    private int connectTimeout = 5000;
    private int readTimeout = 5000;
    private boolean useCaches;
    private HostResolver ipResolver;
    /**
     * Host name from the first parse of rawUrl; it stays the Host header value even after url
     * switches to an IP.
     */
    private String host;
    /**
     * Filled from ipResolver on the first retry and reused for later ones.
     */
    private List<String> resolvedIps;
    //请求id
    private final String requestId = UUID.randomUUID().toString();
    //最大重试次数
    private int maxRetries = 2;
    //是否自动设置host
    private boolean autoHost = true;

    /**
     * Defaults to GET with caching off; timeouts default to 5000 ms and the attempt count to 2.
     */
    public HttpRequest(String url) {
        this.rawUrl = url;
        this.method = HttpMethod.GET;
        this.useCaches = false;
    }

    /**
     * 请求最大重试次数，默认2
     */
    public void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    /**
     * 设置请求url
     */
    public void setUrl(String url) {
        this.rawUrl = url;
    }

    public void setUseCaches(boolean useCaches) {
        this.useCaches = useCaches;
    }

    public void setMethod(HttpMethod method) {
        this.method = method;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    /**
     * 开始执行httpRequest
     */
    public HttpResponse execute() {
        // maxRetries counts all attempts, not extra ones: the default 2 means one first try and
        // one retry, and 0 or less means the loop never runs and null is returned.
        final long start = System.currentTimeMillis();
        HttpResponse response = null;
        for (int currentTry = 0; currentTry < maxRetries; currentTry++) {
            HttpLogConfig.log("发起第", currentTry, "次请求");
            response = doRequest();
            if (response.isSuccess()) {
                HttpLogConfig.log("请求成功");
                break;
            }
            // The last attempt's response is returned as is, whether or not it could be retried.
            if (currentTry == maxRetries - 1) {
                HttpLogConfig.log("达到最大重试次数，不再重试请求");
                break;
            }
            if (shouldRetry(response)) {
                // With three resolved IPs, the second attempt (after currentTry 0) goes to IP 0
                // and the third to IP 1, rebuilt with the same protocol, port and path.
                if (resolvedIps == null && ipResolver != null) {
                    resolvedIps = ipResolver.resolve(host);
                    HttpLogConfig.log("从后羿解析出来的ip个数：", resolvedIps.size(), resolvedIps);
                }
                //使用新的ip替换原来的
                if (resolvedIps != null && resolvedIps.size() > 0) {
                    int index = currentTry % resolvedIps.size();
                    try {
                        // getPort gives -1 when the URL named no port, and the URL constructor
                        // then keeps the protocol's default port.
                        url = new URL(url.getProtocol(), resolvedIps.get(index), url.getPort(), url.getFile());
                    } catch (MalformedURLException e) {
                        HttpLogConfig.logError(e);
                    }
                }
            } else {
                HttpLogConfig.log("出现无法重试的异常，不再重试");
                HttpLogConfig.logError(response.getError());
                break;
            }
        }
        // cost spans all attempts, from entry to execute until now.
        if (response != null) {
            final long cost = System.currentTimeMillis() - start;
            HttpLogConfig.log("请求结束，耗时", cost, "毫秒");
            response.setCostMillis(cost);
            response.setRequestId(requestId);
        }
        return response;
    }

    /**
     * Retries on decrypt failure, a key the server replaced (the new one is fetched and stored by
     * then), JSON errors and IO errors; any other failure or non-200 code ends the loop.
     */
    private boolean shouldRetry(HttpResponse response) {
        //如果解密失败，则重试请求
        if (response.getCode() == jaldedex.ackerman.link.exception.Error.DATA_DECRYPT_ERROR.code()
            || response.getCode() == jaldedex.ackerman.link.exception.Error.KEY_UPDATE.code()) {
            HttpLogConfig.log("发现解密失败，需要重试");
            return true;
        }

        // DATA_FORMAT_ERROR responses from doRequest carry a JSONException, so they pass this
        // check.
        if (response.getError() instanceof JSONException) {
            HttpLogConfig.log("Json格式不对，需要重试");
            return true;
        }

        // Connect, write and read failures land here, since doRequest stores the caught exception
        // as the response's error.
        if (response.getError() instanceof IOException) {
            HttpLogConfig.log("IO异常，需要重试");
            return true;
        }
        return false;
    }

    private HttpResponse doRequest() {
        // Only the first attempt parses; later attempts reuse url, which may by then point at a
        // resolved IP.
        if (url == null) {
            try {
                url = new URL(rawUrl);
                host = url.getHost();
            } catch (MalformedURLException e) {
                return HttpResponse.failure(jaldedex.ackerman.link.exception.Error.INVALID_URL, e);
            }
        }
        HttpLogConfig.log("使用的请求url：",url);
        HttpURLConnection connection;
        try {
            // Opening does not connect yet, so a connect failure shows up later, when the body is
            // written or the response code is read.
            connection = openConnection(url);
        } catch (IOException e) {
            return HttpResponse.failure(jaldedex.ackerman.link.exception.Error.ESTABLISH_ERROR, e);
        }

        //判断是否需要加密
        KeySpec keySpec = null;
        byte[] bodyBytes = null;

        if (method == HttpMethod.POST) {
            try {
                // Only POST bodies go through the cipher; the returned key spec is kept so the
                // reply can be decrypted with it.
                Pair<KeySpec, byte[]> pair = encryptBody(body);
                keySpec = pair.first;
                bodyBytes = pair.second;
            } catch (Exception e) {
                return HttpResponse.failure(jaldedex.ackerman.link.exception.Error.DATA_ENCRYPT_ERROR, e);
            }
        }

        // Headers must be set before writeBody, because HttpURLConnection refuses new request
        // properties once the output stream is open; the length is that of the encrypted bytes, or
        // 0 for GET.
        applyHeaders(connection, bodyBytes != null ? bodyBytes.length : 0);

        try {
            if (HttpMethod.POST == method) {
                writeBody(connection, bodyBytes);
            }
        } catch (IOException e) {
            return HttpResponse.failure(jaldedex.ackerman.link.exception.Error.CONNECT_ERROR, e);
        }

        HttpResponse response;
        try {
            response = readResponse(connection);
        } catch (IOException e) {
            return HttpResponse.failure(jaldedex.ackerman.link.exception.Error.PARSE_ERROR, e);
        }

        try {
            // An expired key maps to KEY_UPDATE, bad JSON or Base64 to DATA_FORMAT_ERROR, and
            // anything else to DATA_DECRYPT_ERROR.
            decryptResponse(keySpec, response);
        } catch (RSAKeyTimeOutException e) {
            return HttpResponse.failure(jaldedex.ackerman.link.exception.Error.KEY_UPDATE, e);
        } catch (JSONException e) {
            return HttpResponse.failure(jaldedex.ackerman.link.exception.Error.DATA_FORMAT_ERROR, e);
        } catch (Base64DataException e) {
            return HttpResponse.failure(jaldedex.ackerman.link.exception.Error.DATA_FORMAT_ERROR, e);
        } catch (Exception e) {
            return HttpResponse.failure(jaldedex.ackerman.link.exception.Error.DATA_DECRYPT_ERROR, e);
        }
        connection.disconnect();
        return response;
    }

    private void decryptResponse(KeySpec keySpec, @NonNull HttpResponse response) throws Exception {
        // With no key (a GET, or no cipher) or no body, the body stays exactly as received.
        if (keySpec == null || cipher == null || response.getBody() == null) {
            return;
        }
        response.setBody(cipher.decrypt(response.getBody(), keySpec));
    }

    private HttpResponse readResponse(HttpURLConnection connection) throws IOException {
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        // getResponseCode sends the request if it has not gone yet and waits for the status line.
        final int responseCode = connection.getResponseCode();
        String responseMessage = connection.getResponseMessage();
        byte[] bodyData = new byte[0];
        // Only a 200 reply has its body read; a 404, for example, gives code 404, zero bytes and
        // no error.
        if (responseCode == HttpURLConnection.HTTP_OK) {
            try {
                is = connection.getInputStream();
                baos = new ByteArrayOutputStream();
                int len;
                byte[] bs = new byte[1024];
                // read returns -1 at end of stream; a 0 would also end the loop.
                while ((len = is.read(bs)) > 0) {
                    baos.write(bs, 0, len);
                }
                bodyData = baos.toByteArray();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (baos != null) {
                    try {
                        baos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return new HttpResponse(responseCode, responseMessage, bodyData);
    }

    private void writeBody(HttpURLConnection connection, byte[] data) throws IOException {
        OutputStream os = connection.getOutputStream();
        // The output stream is opened and closed even with no data, which sends an empty POST
        // body.
        if (data != null) {
            os.write(data);
            os.flush();
        }
        os.close();
    }

    private void applyHeaders(@NonNull HttpURLConnection connection, int contentLength) {
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
        // JSON in UTF-8 is the default content type unless the caller's headers name one under
        // exactly this key.
        if (headers == null || !headers.containsKey(CONTENT_TYPE)) {
            connection.setRequestProperty(CONTENT_TYPE, JSON_CONTENT_TYPE);
        }
        // When url has been swapped for an IP, this keeps the original host name in the Host
        // header, unless a Host value is already set.
        if (autoHost && TextUtils.isEmpty(connection.getRequestProperty("Host"))) {
            connection.setRequestProperty("Host", host);
        }
        // Set last, so it replaces any Content-Length from the caller's headers and matches the
        // bytes actually written.
        connection.setRequestProperty(CONTENT_LENGTH, String.valueOf(contentLength));
    }

    private Pair<KeySpec, byte[]> encryptBody(@NonNull byte[] bodyData) throws Exception {
        KeySpec keySpec = null;
        // Without a cipher the body passes through unchanged and the key spec stays null, which
        // later skips decryption.
        if (cipher != null) {
            keySpec = cipher.getKeySpec();
            bodyData = cipher.encrypt(bodyData, keySpec);
        }
        return new Pair<>(keySpec, bodyData);
    }

    private HttpURLConnection openConnection(URL url) throws IOException {
        HttpURLConnection conn;
        // A system HTTP proxy, when set, is used for every attempt, including those sent to
        // resolved IPs.
        Proxy proxy = getSystemProxy();
        if (proxy != null) {
            conn = (HttpURLConnection) url.openConnection(proxy);
        } else {
            conn = (HttpURLConnection) url.openConnection();
        }
        // Only POST enables output; GET keeps the default of input only.
        if (HttpMethod.POST == method) {
            conn.setDoOutput(true);
            conn.setDoInput(true);
        }
        conn.setUseCaches(useCaches);
        conn.setRequestMethod(method.method());
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        return conn;
    }

    /**
     * 如果想用加密，请指定CryptoHandler对象
     */
    public void setBody(byte[] body) {
        this.body = body;
    }

    public void setCipher(CryptoHandler cipher) {
        this.cipher = cipher;
    }

    /**
     * Get proxy from android system.
     *
     * @return Proxy object, or null if no system proxy is set
     */
    private Proxy getSystemProxy() {
        String proxyIp = android.net.Proxy.getDefaultHost();
        int port = android.net.Proxy.getDefaultPort();
        Proxy proxy = null;
        // Both a host and a port other than -1 are needed; the platform reports -1 when no proxy
        // is set.
        if (null != proxyIp && -1 != port) {
            InetSocketAddress inetSocketAddress = new InetSocketAddress(proxyIp, port);
            proxy = new Proxy(Proxy.Type.HTTP, inetSocketAddress);
        }
        return proxy;
    }

    /**
     * 获取requestId
     */
    public String getRequestId() {
        return requestId;
    }

    /**
     * 重试请求时如果url是域名，则执行ip选择策略
     */
    public void setIpResolver(HostResolver ipResolver) {
        this.ipResolver = ipResolver;
    }

    /**
     * 设置自动host功能
     */
    public void setAutoHost(boolean autoHost) {
        this.autoHost = autoHost;
    }
}
