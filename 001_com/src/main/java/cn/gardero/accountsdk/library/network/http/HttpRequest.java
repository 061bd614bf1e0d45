package cn.gardero.accountsdk.library.network.http;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One HTTP exchange of the SDK: a url, a method, an optional Host header, a body.
 */
public class HttpRequest {

    public enum RequestMethod {
        GET, POST
    }

    private static final int TIMEOUT_MILLIS = 15000;

    private String url;
    private String host;
    private RequestMethod method = RequestMethod.POST;

    public HttpRequest url(String url) {
        this.url = url;
        return this;
    }

    public HttpRequest host(String host) {
        this.host = host;
        return this;
    }

    public HttpRequest method(RequestMethod method) {
        this.method = method;
        return this;
    }

    /**
     * Sends the body; a failed connection gives a null response.
     */
    public HttpResponse post(byte[] body) {
        try {
            return execute(body);
        } catch (IOException e) {
            return null;
        }
    }

    public HttpResponse execute(byte[] body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MILLIS);
            conn.setReadTimeout(TIMEOUT_MILLIS);
            conn.setRequestMethod(method.name());
            if (!TextUtils.isEmpty(host)) {
                conn.setRequestProperty("Host", host);
            }
            if (method == RequestMethod.POST && body != null) {
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = conn.getResponseCode();
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            if (in != null) {
                byte[] chunk = new byte[4096];
                int n;
                while ((n = in.read(chunk)) != -1) {
                    buffer.write(chunk, 0, n);
                }
                in.close();
            }
            return new HttpResponse(code, conn.getResponseMessage(), buffer.toByteArray());
        } finally {
            conn.disconnect();
        }
    }
}
