/*
 * Posts a JSON body to one URL on its own thread and only logs the outcome. run encodes the body
 * as UTF-8, calls postRequest and passes the decoded reply or any exception to HttpDnsLogger, so
 * nothing is handed back to the caller. postRequest keeps the open connection and a disconnected
 * flag in fields, and its finally block resets both after each connection attempt.
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.im.channel.network.NetworkUtils;
import android.content.Context;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpPostThread extends Thread {

    /**
     * Same values as the HttpConstants error codes; ERROR_REQUEST_ABORTED is stored in
     * responseCode when a post ends with the disconnected flag set.
     */
    public static final int ERROR_UNKNOWN = -1;
    public static final int ERROR_REQUEST_FAILED = -2;
    public static final int ERROR_RESPONSE_PARSE = -3;
    public static final int ERROR_REQUEST_ABORTED = -4;

    protected static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";
    protected static final String HEADER_CONTENT_TYPE = "content-type";
    protected static final String ENCODING_GZIP = "gzip";
    protected static final String CONTENT_TYPE_JSON = "application/json";

    /**
     * Static, so a change applies to every instance's later requests.
     */
    public static int connectTimeout = 10000;    // 连接超时(ms)
    public static int readTimeout = 30000;        // 读取超时(ms)

    protected int responseCode;    // 响应状态码
    protected Context context = null;

    private static final String CHARSET = "UTF-8";    // 编码格式
    private static final String HEADER_LOCATION = "location";    // 响应头中的location
    private static final String LOG_TAG = "HttpRequest";    // 默认日志标签

    private String url = null;
    private String body = null;

    private int statusCode = -1;
    private HttpURLConnection connection = null;
    private boolean disconnected = false;

    // 构造方法
    public HttpPostThread(Context context, String url, String body) {
        this.context = context;
        this.url = url;
        this.body = body;
    }

    @Override
    public void run() {
        try {
            byte[] data = postRequest(url, body.getBytes(CHARSET));

            HttpDnsLogger.debug(LOG_TAG, "return value:%s", new String(data, "UTF-8"));
        } catch (Exception e) {
            HttpDnsLogger.error(LOG_TAG, e, "ERROR at getBodyStrByPostHttpUrlConnection");
        }
    }

    private byte[] postRequest(String url, byte[] body) throws IOException {
        byte[] result = null;
        DataOutputStream output = null;

        // 如果网络断开了，就没有必要开启连接
        if (!NetworkUtils.isNetworkConnected(context)) {
            return null;
        }

        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // 设置超时时间
            connection.setConnectTimeout(getTimeout(context));
            // getTimeout ignores its argument and returns connectTimeout, so both timeouts are
            // 10000 ms unless that static field is changed.
            connection.setReadTimeout(getTimeout(context));

            // 设置URL连接可以进行输入/输出操作
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST"); // Post 请求不能使用缓存
            connection.setUseCaches(false);
            // 设置URL连接允许重定向
            connection.setInstanceFollowRedirects(true);
            // 设置请求内容的类型
            connection.setRequestProperty("Content-Type", CONTENT_TYPE_JSON);

            // 关闭 keep-alive
            System.setProperty("http.keepAlive", "false");

            // 建立连接
            connection.connect();

            // With the flag set, nothing is written and result stays null.
            if (!disconnected) {
                // 建立好连接后向服务器输出请求内容

                output = new DataOutputStream(connection.getOutputStream());
                // 二进制数据写入
                output.write(body);
                // 清空缓冲区,强制(迅速，马上)将缓冲区的数据发送出去,而不必等待缓冲区满
                output.flush();
                // 获取Response状态码
                statusCode = responseCode = connection.getResponseCode();
                // 关闭输出流
                output.close();
                // 解析返回内容
                result = StreamUtils.readBytes(connection.getInputStream());
                // 断开连接(释放资源)
                connection.disconnect();
            }
        } catch (IOException e) {
            // 主动断开HTTP连接
            if (disconnected) {
                // An IOException counts as an abort only while the flag is set; any other failure
                // is rethrown to run, which logs it.
                HttpDnsLogger.debug(LOG_TAG, "getBodyStrByPostHttpUrlConnection--主动断开HTTP连接");
                responseCode = ERROR_REQUEST_ABORTED;
                result = null;
            } else {
                throw e;
            }
        } finally {
            // Runs on every path after the connection attempt, so a set flag always ends with code
            // -4 and a null result, even if the body was already read.
            if (disconnected) {
                responseCode = ERROR_REQUEST_ABORTED;
                result = null;
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException ignored) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
            // Resetting here means the next call does not see this attempt's abort flag or
            // connection.
            disconnected = false;
            connection = null;
        }
        return result;
    }


    private int getTimeout(Context context) {
        return connectTimeout;
    }
}
