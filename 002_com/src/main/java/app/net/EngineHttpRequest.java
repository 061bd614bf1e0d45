/*
 * Sends one HTTP request through HttpURLConnection and returns an HttpResult instead of throwing.
 * When a CryptoProvider is set, it encrypts POST bodies and decrypts the matching response.
 * execute loops over doRequest, which parses the endpoint once, opens a connection (through the
 * system default proxy if one is set), encrypts the body, sets headers, writes the body, then
 * reads and decrypts the response. Each failing step maps to its own ErrorCode2. Across attempts,
 * url, host and ips are shared state: after a retryable failure, url's host is replaced by a
 * resolved IP while host keeps the original name.
 */
package app.net;

import android.text.TextUtils;
import android.util.Base64DataException;
import android.util.Pair;

import androidx.annotation.NonNull;

import app.crypto.CryptoProvider;
import app.dns.DnsResolver;
import app.error.CryptoException;
import app.error.ErrorCode2;
import app.log.Logger;
import app.secure.crypto.codec.CodecException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.KeySpec;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;

public class EngineHttpRequest {

    private String endpoint;
    /**
     * Null until the first doRequest parses endpoint. After that, execute may replace it with an
     * IP-based URL.
     */
    private URL url;
    /**
     * The original host name, taken once from endpoint. It stays the same after url is rewritten
     * to an IP, so it is still used for DNS resolution and the Host header.
     */
    private String host;
    private HttpMethod2 method;

    private byte[] body;

    /**
     * When null, POST bodies are sent as-is and responses are never decrypted.
     */
    private CryptoProvider specCallback;

    private Map<String, String> headers;
    private boolean useCaches;
    private int connectTimeout = 5000;
    private int readTimeout = 5000;

    /**
     * Created once per instance, so every attempt made by execute reports the same id.
     */
    private final String requestId = UUID.randomUUID().toString();

    /**
     * Counts total attempts, not extra ones: 2 means doRequest runs at most twice.
     */
    private int maxRetries = 2;
    // 备选解析的ip
    private List<String> ips;
    private DnsResolver resolver;
    private boolean useHostHeader = true;

    public EngineHttpRequest(String url) {
        this.endpoint = url;
        this.method = HttpMethod2.GET;
        this.useCaches = false;
    }

    /**
     * A body is read only for code 200. Any other code yields an empty array, not null. An
     * IOException here, including from getResponseCode, is reported by doRequest as PARSE_ERROR.
     */
    private HttpResult readResponse(HttpURLConnection connection) throws IOException {

        final int code = connection.getResponseCode();
        final String message = connection.getResponseMessage();

        byte[] buffer = new byte[0];

        if (200 == code) {
            InputStream in = null;
            ByteArrayOutputStream output = null;
            try {
                in = connection.getInputStream();
                output = new ByteArrayOutputStream();

                int readLen;
                byte[] readBuf = new byte[1024];
                // Stops when read returns -1 at end of stream, and also on a zero-length read.
                while ((readLen = in.read(readBuf)) > 0) {
                    output.write(readBuf, 0, readLen);
                }
                buffer = output.toByteArray();
            } finally {
                if (null != in) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (null != output) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return new HttpResult(code, message, buffer);
    }

    /**
     * The connection is configured here but not yet connected. Output is enabled only for POST,
     * since writeBody is called only then.
     */
    private HttpURLConnection openConnection(URL url) throws IOException {
        HttpURLConnection connection;
        Proxy proxy = selectProxy();
        if (null != proxy) {
            connection = (HttpURLConnection) url.openConnection(proxy);
        } else {
            connection = (HttpURLConnection) url.openConnection();
        }

        if (HttpMethod2.POST == method) {
            connection.setDoOutput(true);
            connection.setDoInput(true);
        }

        connection.setUseCaches(useCaches);
        connection.setRequestMethod(method.getValue());

        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);

        return connection;
    }

    /**
     * Caller headers go first, so they win over the defaults below. The Content-Type check is an
     * exact-case key lookup. Host is filled in only if still empty, so after url becomes an IP the
     * server still sees the original name. Content-Length is the encrypted payload length, or 0
     * when there is no payload.
     */
    private void setRequestHeaders(@NonNull HttpURLConnection connection, int payloadLen) {
        if (null != headers) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
        if ((null == headers) || !headers.containsKey("Content-Type")) {
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        }
        if (useHostHeader && TextUtils.isEmpty(connection.getRequestProperty("Host"))) {
            connection.setRequestProperty("Host", host);
        }
        connection.setRequestProperty("Content-Length", String.valueOf(payloadLen));
    }

    /**
     * The stream is closed even when body is null, which sends an empty body.
     */
    private void writeBody(HttpURLConnection connection, byte[] body) throws IOException {
        OutputStream out = connection.getOutputStream();
        if (null != body) {
            out.write(body);
            out.flush();
        }
        out.close();
    }

    /**
     * spec is non-null only for a POST with a provider set, so GET responses stay as read. A
     * non-200 result carries an empty array, which is non-null and is still passed to decrypt.
     */
    private void decryptResponse(KeySpec spec, @NonNull HttpResult result) throws CodecException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        if ((spec != null) && (null != specCallback)) {
            final byte[] body = result.getBody();
            if (null != body) {
                byte[] buffer = specCallback.decrypt(body, spec);
                result.setBody(buffer);
            }
        }
    }

    /**
     * Retryable cases are a DATA_DECRYPT_ERROR code, or a stored error that is a JSONException or
     * an IOException. Any other failure ends the loop in execute.
     */
    private boolean shouldRetry(HttpResult result) {
        boolean flag = false;
        String reason = null;
        if (result.getCode() == ErrorCode2.DATA_DECRYPT_ERROR.getCode()) {
            flag = true;
            reason = "发现解密失败，需要重试";
        } else {
            Throwable e = result.getError();
            if (e instanceof JSONException) {
                flag = true;
                reason = "Json格式不对，需要重试";
            } else if (e instanceof IOException) {
                flag = true;
                reason = "IO异常，需要重试";
            }
        }
        if (flag) {
            Logger.log(reason);
        }
        return flag;
    }

    private HttpResult doRequest() {
        HttpResult result = null;
        // Parsing happens only when url is null, so an IP URL set by execute is kept for the next
        // attempt.
        if (null == url) {
            try {
                url = new URL(endpoint);
                host = url.getHost();
            } catch (MalformedURLException ex) {
                return HttpResult.error(ErrorCode2.INVALID_URL, ex);
            }
        }
        Logger.log("使用的请求url：", url);

        HttpURLConnection connection;
        try {
            connection = openConnection(url);
        } catch (IOException e) {
            return HttpResult.error(ErrorCode2.ESTABLISH_ERROR, e);
        }
        KeySpec spec = null;
        byte[] payload = null;
        // The spec from encryption is kept, because the response must be decrypted with the same
        // spec.
        if (HttpMethod2.POST == method) {
            try {
                Pair<KeySpec, byte[]> pair = encryptBody(body);
                spec = pair.first;
                payload = pair.second;
            } catch (Exception e) {
                return HttpResult.error(ErrorCode2.DATA_ENCRYPT_ERROR, e);
            }
        }
        setRequestHeaders(connection, null == payload ? 0 : payload.length);
        try {
            if (HttpMethod2.POST == method) {
                writeBody(connection, payload);
            }
        } catch (IOException e) {
            return HttpResult.error(ErrorCode2.CONNECT_ERROR, e);
        }
        try {
            result = readResponse(connection);
        } catch (IOException e) {
            return HttpResult.error(ErrorCode2.PARSE_ERROR, e);
        }

        // The catch order matters: CryptoException becomes KEY_UPDATE, JSON and Base64 format
        // problems become DATA_FORMAT_ERROR, and everything else, including cipher exceptions,
        // becomes DATA_DECRYPT_ERROR, which shouldRetry treats as retryable.
        try {
            decryptResponse(spec, result);
        } catch (CryptoException e) {
            return HttpResult.error(ErrorCode2.KEY_UPDATE, e);
        } catch (JSONException | Base64DataException e) {
            return HttpResult.error(ErrorCode2.DATA_FORMAT_ERROR, e);
        } catch (Exception e) {
            return HttpResult.error(ErrorCode2.DATA_DECRYPT_ERROR, e);
        }
        connection.disconnect();
        return result;
    }

    /**
     * Asks the provider for a spec for this attempt and encrypts with it. The spec is returned
     * with the ciphertext so doRequest can decrypt the reply. Without a provider, it returns a
     * null spec and the original data.
     */
    private Pair<KeySpec, byte[]> encryptBody(@NonNull byte[] data) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        KeySpec spec = null;
        if (null != specCallback) {
            spec = specCallback.spec();
            data = specCallback.encrypt(data, spec);
        }
        return new Pair<>(spec, data);
    }

    /**
     * Uses the device-wide HTTP proxy when a host is set and the port is not -1. Otherwise it
     * returns null, and the connection is opened directly.
     */
    private Proxy selectProxy() {
        Proxy proxy = null;
        String proxyHost = android.net.Proxy.getDefaultHost();
        int proxyPort = android.net.Proxy.getDefaultPort();
        if (null != proxyHost && -1 != proxyPort) {
            InetSocketAddress addr = new InetSocketAddress(proxyHost, proxyPort);
            proxy = new Proxy(java.net.Proxy.Type.HTTP, addr);
        }
        return proxy;
    }

    /**
     * Example with maxRetries 2: attempt 0 fails with an IOException, shouldRetry is true, and url
     * is rewritten to an IP. Attempt 1 then runs, and its result is returned whether it succeeds
     * or fails.
     */
    public HttpResult execute() {
        HttpResult result = null;
        final long start = System.currentTimeMillis();
        for (int idx = 0; idx < maxRetries; ++idx) {
            Logger.log("发起第", idx, "次请求");
            result = doRequest();
            if (result.isSuccess()) {
                Logger.log("请求成功");
                break;
            }
            // The last attempt breaks before shouldRetry, so its failure is returned without
            // resolving new IPs.
            if (idx == maxRetries - 1) {
                Logger.log("达到最大重试次数，不再重试请求");
                break;
            }
            if (shouldRetry(result)) {
                // The do/while(false) block runs once and lets a bad URL break out of IP
                // replacement, which also ends the for loop.
                do {
                    // Resolution happens once and is cached in ips for later attempts.
                    if ((ips == null) && (resolver != null)) {
                        ips = resolver.resolve(host);
                        Logger.log("从后羿解析出来的ip个数：", ips.size(), ips);
                    }
                    if (ips != null && ips.size() > 0) {
                        //循环使用可以解析的ip进行重试，直到重试次数达到最大值
                        int i = idx % ips.size();
                        String replaceHost = ips.get(i);
                        try {
                            // Keeps the protocol, the port (-1 if the endpoint had none) and the
                            // path with query; only the host part changes.
                            URL newUrl = new URL(url.getProtocol(), replaceHost, url.getPort(), url
                                    .getFile());
                            url = newUrl;
                        } catch (MalformedURLException e) {
                            Logger.log(e);
                            break;
                        }
                    }
                } while (false);
            } else {
                Logger.log("出现无法重试的异常，不再重试");
                Throwable e = result.getError();
                Logger.log(e);
                break;
            }
        }

        // result is null only if the loop never ran, which happens when maxRetries is 0 or less.
        if (result != null) {
            final long end = System.currentTimeMillis();
            Logger.log("请求结束，耗时", (end - start), "毫秒");

            result.setElapsedTime(end - start);
            result.setRequestId(requestId);
        }
        return result;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    /**
     * POST turns on body encryption, header length from the payload and writing. Any other method
     * sends no body.
     */
    public void setMethod(HttpMethod2 method) {
        this.method = method;
    }

    public void setSpecCallback(CryptoProvider callback) {
        specCallback = callback;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }


    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

}
