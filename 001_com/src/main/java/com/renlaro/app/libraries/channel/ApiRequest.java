/*
 * Sends one encrypted API call and returns a Response. The params are wrapped and may be rewritten
 * by an interceptor. They are then either answered by a mock, or encrypted with a fresh
 * per-request key and posted. The result goes to an optional post-handler that may replace it. The
 * interceptor, post-handler and mock all come from the global NetworkSettings. Each static request
 * builds a new ApiRequest, so the one-retry limit applies per call. Code -5 causes one retry
 * against the first pre-resolved IP of the host. Code -100 causes a sub-key update and then one
 * retry.
 */
package com.renlaro.app.libraries.channel;

import android.text.TextUtils;
import android.util.Pair;

import cn.gardero.accountsdk.base.taskpool.TaskMode;
import cn.gardero.accountsdk.library.network.common.RSAPubKeyInvalidException;
import cn.gardero.accountsdk.library.network.common.UpdateSubKeyFailException;
import cn.gardero.accountsdk.library.network.common.NetworkSettings;
import cn.gardero.accountsdk.library.network.http.HttpRequest;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.json.JSONObject;

public class ApiRequest {
    private static final String LOG_TAG = "BG-NETWORK";
    private String apiName;
    private HybridCipher rsaCipher;
    private AuthHandler futureProvider;
    private MockProvider mockProvider;
    private ParamInterceptor paramInterceptor;
    /**
     * Set just before the recursive retry in doRequest. Once true, no further retry is attempted,
     * and the stats reports mark the attempt as not the first one.
     */
    private boolean retried = false;
    private HttpRequest httpRequest;
    private boolean rsaEnabled;

    /**
     * The mock provider is read once here, so changing NetworkSettings later does not affect an
     * instance that already exists.
     */
    protected ApiRequest(String apiName, boolean rsaEnabled) {
        this.apiName = apiName;
        this.httpRequest = new HttpRequest();
        this.rsaEnabled = rsaEnabled;
        this.mockProvider = NetworkSettings.getMockProvider();
    }

    protected ApiRequest(String apiName) {
        this(apiName, false);
    }

    /**
     * 执行请求，不能在主线程调用
     *
     * @param apiName    接口名
     * @param jsonParams 接口参数
     */
    public static Response request(String apiName, JSONObject jsonParams) {
        // A null params object becomes an empty JSONObject, so wrapping, interception and logging
        // never see null.
        return requestInternal(apiName, jsonParams != null ? jsonParams : new JSONObject(),
            NetworkSettings.getParamInterceptor(), NetworkSettings.getFutureProvider());
    }

    public static Response requestWithModel(String apiName, BaseModel model) {
        return request(apiName, model != null ? model.toJsonObject() : new JSONObject());
    }

    /**
     * 执行请求，仅在网络线程调用
     *
     * @param apiName            接口名
     * @param jsonParams         接口参数
     * @param paramInterceptor   接口入参前处理器
     * @param resultPostHandler  接口返回后处理
     */
    private static Response requestInternal(String apiName, JSONObject jsonParams, ParamInterceptor paramInterceptor, AuthHandler resultPostHandler) {
        // Only a debug check: calls from any other thread are flagged, because the send below
        // blocks until the HTTP call and any post-handler task finish.
        cn.gardero.accountsdk.base.util.DebugCheck.assertTrue(cn.gardero.accountsdk.base.taskpool.TaskPool.isInThread(TaskMode.NETWORK),
            "You must request server in Network-Thread");
        return new ApiRequest(apiName).setParamInterceptor(paramInterceptor)
            .setFutureProvider(resultPostHandler).send(jsonParams);
    }

    /**
     * 接口返回数据处理函数
     */
    protected ApiRequest setFutureProvider(AuthHandler futureProvider) {
        this.futureProvider = futureProvider;
        return this;
    }

    /**
     * 接口入参前处理
     */
    protected ApiRequest setParamInterceptor(ParamInterceptor paramInterceptor) {
        this.paramInterceptor = paramInterceptor;
        return this;
    }

    /**
     * Starts with no URL override and no IP, so doRequest resolves the URL from apiName and posts
     * to the host name itself.
     */
    protected Response send(JSONObject jsonParams) {
        return doRequest(null, jsonParams, null);
    }

    /**
     * originUrl and ip are set only by the retry path. Recursion passes the unwrapped jsonParams,
     * so wrapping and interception run again on every attempt.
     */
    private Response doRequest(String originUrl, JSONObject jsonParams, String ip) {
        // 对参数进行包装
        JSONObject wrappedParams = wrapParams(jsonParams);
        // 对接口入参进行前置处理
        if (paramInterceptor != null) {
            wrappedParams = paramInterceptor.intercept(wrappedParams);
        }
        String url = TextUtils.isEmpty(originUrl) ? ApiUrlResolver.resolveIp(this.apiName) : originUrl;
        if (ChannelInfo.isDebugEnabled()) {
            String s = wrappedParams.toString();
            // Masks password values before logging, including copies escaped inside nested JSON
            // strings. For example, {"password":"abc"} logs as {"password":"*"}, and
            // \"password\":\"abc\" also becomes "password":"*".
            LogUtils.info(LOG_TAG, " request ", url, " params :", s.contains("\"password\":\"") || s.contains("\\\"password\\\":\\\"") ? s.replaceAll("\\\\?\"password\\\\?\":\\\\?\".*?\\\\?\"", "\"password\":\"*\"") : s);
        }
        Response response = null;
        // 判断是否需要Mock此次接口
        if (mockProvider != null) {
            // The mock sees the caller's raw jsonParams, not the wrapped or intercepted ones.
            Pair<Boolean, ? extends Response> result = mockProvider.mock(apiName, jsonParams);
            if (result != null && result.first) {
                LogUtils.info(LOG_TAG, "接口", apiName, "被Mock");
                // If the mock answers true but gives a null Response, response stays null and the
                // real network call below still runs.
                response = result.second;
            }
        }

        if (response == null) {
            String host = cn.gardero.accountsdk.base.util.UrlUtils.getHost(url);
            // When an IP is given, every occurrence of the host text in the URL is replaced by it.
            // An empty IP keeps the URL unchanged. The original host is still passed separately to
            // the post.
            String requestUrl = TextUtils.isEmpty(ip) ? url : url.replace(host, ip);
            String id = wrappedParams.optString("id", "");
            // Reported twice: once before posting, and once after with the result code and elapsed
            // milliseconds. !retried marks whether this is the first attempt.
            RequestStatsReporter.report(id, apiName, ip, !retried);
            long start = System.currentTimeMillis();
            response = this.postEncrypted(requestUrl, wrappedParams.toString(), host);
            RequestStatsReporter.report(id, apiName, ip, !retried, response.getCode(), System.currentTimeMillis() - start);
        }
        if (ChannelInfo.isDebugEnabled()) {
            String s = response.toString();
            LogUtils.info(LOG_TAG, " response ", url, " data :", s.contains("\"password\":\"") || s.contains("\\\"password\\\":\\\"") ? s.replaceAll("\\\\?\"password\\\\?\":\\\\?\".*?\\\\?\"", "\"password\":\"*\"") : s);
        }
        // 对接口返回值进行后置处理
        if (futureProvider != null) {
            // The post-handler may return a task whose result replaces the response. get() blocks
            // until it finishes. If it fails or is interrupted, the previous response is kept.
            FutureTask<Response> task = futureProvider.handle(this, jsonParams, response);
            if (task != null) {
                try {
                    response = task.get();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // -100 comes from postEncrypted when the sub public key is rejected. The key is refreshed
        // here before the retry decision below. If the refresh fails, the response becomes -21, so
        // the -100 retry branch is skipped.
        if (response.getCode() == -100) {
            LogUtils.warn(LOG_TAG, "RSA副密钥过期，开始更新");
            try {
                RsaKeyUpdater.getInstance().updateSubKey();
            } catch (UpdateSubKeyFailException e) {
                LogUtils.warn(LOG_TAG, "更新RSA密钥失败，本次网络请求失败");
                response = ApiResponse.rsaKeyError();
            }
        }
        // 每个请求只重试一次
        if (!retried) {
            // -5 leads to one retry against the first pre-resolved IP. If resolveIp finds none it
            // returns "", and the retry goes to the host name again.
            if (response.getCode() == -5) {
                LogUtils.info(LOG_TAG, "请求超时，可能网络波动，重试一次");
                retried = true;
                String ipRetry = resolveIp(url);
                LogUtils.info(LOG_TAG, "url：", url, "换取ip：", ipRetry);
                response = doRequest(url, jsonParams, ipRetry);
            }
            else if (response.getCode() == -100) {
                LogUtils.info(LOG_TAG, "密钥过期引起的失败，在换密钥后重试一次");
                retried = true;
                // The same IP is reused, because only the key has changed since the failed
                // attempt.
                response = doRequest(url, jsonParams, ip);
            }
        }
        return response;
    }

    /**
     * 如果ip已经存在，则从已解析的列表里取一个去用
     */
    private String resolveIp(String url) {
        String host = cn.gardero.accountsdk.base.util.UrlUtils.getHost(url);
        if (NetworkSettings.getDnsMap() != null) {
            List<String> ipList = NetworkSettings.getDnsMap().get(host);
            if (ipList != null && ipList.size() > 0) {
                return ipList.get(0);
            }
        }
        return "";
    }

    private JSONObject wrapParams(JSONObject jsonParams) {
        JsonPayload payload = new JsonPayload(jsonParams);
        return payload.toJsonObject();
    }

    private ApiResponse postEncrypted(String url, String jsonParams, String host) {
        ApiResponse response;
        // A new cipher and key are made on each post. The same key must decrypt the body below, so
        // a retry always encrypts afresh.
        rsaCipher = new HybridCipher(rsaEnabled);
        AesKeySpec cipherKey = rsaCipher.generateKey();
        try {
            // String.getBytes() and new String(bytes) below both use the platform default charset.
            byte[] bytes = jsonParams.getBytes();
            byte[] postBytes = this.rsaCipher.encrypt(bytes, cipherKey);
            if (ChannelInfo.isDebugEnabled()) {
                LogUtils.debug(LOG_TAG, " encrypt success,length:", postBytes.length);
            }
            // post二进制数据
            cn.gardero.accountsdk.library.network.http.HttpResponse httpResponse = this.postRaw(url, postBytes, host);
            if (ChannelInfo.isDebugEnabled()) {
                LogUtils.debug(LOG_TAG, " post finish");
            }
            if (httpResponse == null) {
                if (ChannelInfo.isDebugEnabled()) {
                    LogUtils.debug(LOG_TAG, "response is null ");
                }
                // A missing HTTP response becomes -9999, so callers always get a Response with a
                // state.
                response = ApiResponse.create(-9999, "响应为null");
            } else if (httpResponse.isSuccess()) {
                LogUtils.debug(LOG_TAG, " request ", apiName, " success. ");
                byte[] decryptBytes = this.rsaCipher.decrypt(httpResponse.getBody(), cipherKey);
                // Only successful HTTP replies are decrypted; their JSON is parsed into
                // ApiResponse.
                response = cn.gardero.accountsdk.base.util.JsonUtil.fromJson(new String(decryptBytes), ApiResponse.class);
            } else {
                if (ChannelInfo.isDebugEnabled()) {
                    LogUtils.debug(LOG_TAG, "response is not success ");
                }
                // On an HTTP failure, the HTTP code and message are passed through as the API code
                // and description.
                response = ApiResponse.create(httpResponse.getCode(), httpResponse.getMessage());
            }

        } catch (RSAPubKeyInvalidException e) {
            // -100 is what makes doRequest refresh the sub key and retry once.
            response = ApiResponse.create(-100, "Security错误，请重新请求");
            LogUtils.warn(LOG_TAG, "副公钥过期，请重新申请");
        } catch (SecurityException e) {
            response = ApiResponse.create(-999, e.getMessage());
            LogUtils.warnException(e, new Object[]{LOG_TAG, " encrypt or decrypt data failed :", this.apiName});
        } catch (Exception e) {
            // Also catches the IllegalArgumentException from postRaw when the URL is empty, so
            // that case ends as -9999 rather than an exception.
            response = ApiResponse.create(-9999, "请求失败:" + e.getMessage());
            LogUtils.warnException(e, new Object[]{LOG_TAG, "request error: ", this.apiName});
        }
        return response;
    }

    private cn.gardero.accountsdk.library.network.http.HttpResponse postRaw(String url, byte[] postBytes, String host) {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("post url is empty");
        }

        // The host goes into the request along with the URL, which may hold an IP in place of the
        // host name.
        return httpRequest.url(url).host(host).post(postBytes);
    }

    public String getApiName() {
        return apiName;
    }
}
