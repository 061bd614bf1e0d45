/*
 * Describes one network call and hands it to NetClient. The url comes from a host, an api name and
 * query params, and the body is a PostBody filled through the put methods. A CachePolicy, a retry
 * count and timing fields travel with the request. The format mode steers several paths: mode 1
 * sends the api name itself as the url and turns JSON values into strings before storing them, and
 * RequestEncoderRouter picks the body encoder by the same mode. Most setters return this for
 * chaining, and many methods are plain aliases of another.
 */
package com.renlaro.app.libraries.channel;

import android.net.Uri;
import android.text.TextUtils;

import cn.gardero.netadapter.host.HostConfig;
import cn.gardero.netadapter.protocal.model.PageInfo;
import cn.gardero.netadapter.protocal.model.PageResult;
import cn.gardero.netadapter.protocal.post.PostBody;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * HTTP 请求封装类
 *
 */
public class HttpClient {

    /**
     * Read by getVersion and hashCode; buildUrl does not use it and always sends cver as a fixed
     * value.
     */
    private String version = "1.0";
    /**
     * When non-empty, buildUrl returns it as is and ignores host, api name and params.
     */
    private String fullUrl;
    private final String requestId;
    private String host;
    private String apiName;
    private Map<String, String> params;
    /**
     * 请求的标记，缓存请求的时候等会用到，
     * 1. 不同请求的标记不一样，tag 参数用于保证他们的全局唯一性
     * 2. 相同请求我们建议将他们标记为相同的 tag
     */
    private String cacheKey;
    private boolean useCache;
    /**
     * Created once and never replaced; every put, paging and attachment call changes this same
     * object.
     */
    private final PostBody body = new PostBody();
    /**
     * -1 by default; 1 is the string format used by buildUrl and the put methods, and other values
     * only select the logger and the encoder.
     */
    private int format = -1;
    private final CachePolicy cachePolicy;
    private int sequence = 0;
    /**
     * 是否跳过签名, 默认 false.
     */
    private boolean skipSign;
    private int retryCount = 1;
    private long timestamp;
    /**
     * 0 delivers the callback on the main thread, any other value on the calling thread.
     */
    private int threadMode = 0;
    /**
     * The sampling flag and the three time values are only stored here; callers set and read them.
     */
    private boolean statSampled;
    private long startUptime;
    private long startTime;
    private long endTime;

    {
        // A random UUID per instance, assigned in the initializer so every constructor gets one;
        // getId and getRequestId both return it.
        requestId = UUID.randomUUID().toString();
        // Starts at mode 0 with ttl 0, so the first non-zero setCacheMode raises the ttl to 60.
        cachePolicy = new CachePolicy(0);
    }

    public HttpClient() {
    }

    public HttpClient(int format) {
        this.format = format;
    }

    public String getRequestId() {
        return requestId;
    }

    public HttpClient(String urlName) {
        this.apiName = urlName;
    }

    /**
     * Resolves the url in this order: a non-empty fullUrl, then the bare api name when format is
     * 1, then the host-based template.
     */
    public String buildUrl() {
        String u = fullUrl;
        if (!TextUtils.isEmpty(u)) {
            return u;
        }
        if (1 == format) {
            return apiName;
        }
        String host = this.host;
        String apiName = this.apiName;
        StringBuilder url = new StringBuilder(String.format(!TextUtils.isEmpty(apiName) && apiName.startsWith("/") ? "%s%s?df=adat&cver=%s&os=android" : "%s/%s?df=adat&cver=%s&os=android",
                host, apiName, "1.0.3.9"));
        // the parameters put with putParam go in the query
        if (params != null) {
            // Keys and values are URI-encoded and appended after &; params is a HashMap, so their
            // order is not fixed.
            for (Map.Entry<String, String> param : params.entrySet()) {
                url.append('&').append(Uri.encode(param.getKey())).append('=').append(Uri.encode(param.getValue()));
            }
        }
        return url.toString();
    }

    public String getApiName() {
        return apiName;
    }

    public String getHost() {
        return host;
    }

    public String getVersion() {
        return version;
    }

    public HttpClient setFullUrl(String fullUrl) {
        this.fullUrl = fullUrl;
        return this;
    }

    /**
     * Takes the NGHost's host, while the HostConfig overload further down takes getDefaultHost.
     */
    public HttpClient setHost(cn.gardero.netadapter.host.NGHost hostConfig) {
        this.host = hostConfig.getHost();
        return this;
    }

    public HttpClient setHostName(String host) {
        this.host = host;
        return this;
    }

    public HttpClient setApiName(String apiName) {
        this.apiName = apiName;
        return this;
    }

    /**
     * Sets both values, though only hashCode and getVersion read the version.
     */
    public HttpClient setApiVersion(String apiName, String version) {
        this.apiName = apiName;
        this.version = version;
        return this;
    }

    /**
     * These params go only to the query string, never the body; the map is created on first use,
     * so getParams returns null until then.
     */
    public HttpClient putParam(String key, String value) {
        if (params == null) {
            params = new HashMap<>();
        }
        params.put(key, value);
        return this;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public boolean isUseCache() {
        return useCache;
    }

    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    public PostBody getBody() {
        return body;
    }

    @Deprecated
    public HttpClient setData(Object data) {
        body.setData(data);
        return this;
    }

    public HttpClient setJsonData(JSONObject jsonData) {
        body.setData(jsonData);
        return this;
    }

    public HttpClient setJsonArrayData(JSONArray jsonData) {
        body.setData(jsonData);
        return this;
    }

    @Deprecated
    public HttpClient setOption(JSONObject option) {
        body.setOption(option);
        return this;
    }

    @Deprecated
    public HttpClient setClientEx(JSONObject clientEx) {
        body.setClientEx(clientEx);
        return this;
    }

    /**
     * 缓存模式
     */
    public int getCacheMode() {
        return cachePolicy.getMode();
    }

    public CachePolicy getCachePolicyObject() {
        return cachePolicy;
    }

    public boolean isStringFormat() {
        return format == 1;
    }

    /**
     * A value of 1 or below becomes mode 2 with the default ttl. A larger value is applied as the
     * mode.
     */
    public HttpClient setCacheModeOrDefault(int cacheMode) {
        // Example: 0 or 1 become mode 2, and with the ttl still 0 setCacheMode then sets it to 60;
        // 5 stays mode 5.
        if (cacheMode <= 1) {
            setCacheMode(2);
        } else {
            setCacheMode(cacheMode);
        }
        return this;
    }

    public HttpClient setCacheMode(int cacheMode) {
        // Only a ttl of 0 or below is raised, so a ttl of 10 set earlier by setCachePolicy
        // survives a later setCacheMode(4); mode 0 leaves the ttl untouched.
        cachePolicy.setMode(cacheMode);
        // 非 0 模式且未设置 ttl 时使用 60
        if (cacheMode != 0 && cachePolicy.getTtl() <= 0) {
            cachePolicy.setTtl(60);
        }
        return this;
    }

    /**
     * Sets mode and ttl exactly as given, with no default for the ttl.
     */
    public HttpClient setCachePolicy(int cacheMode, int ttl) {
        cachePolicy.setMode(cacheMode);
        cachePolicy.setTtl(ttl);
        return this;
    }

    /**
     * 获取请求顺序
     */
    public int getSequence() {
        return sequence;
    }

    /**
     * 设置请求顺序
     */
    public HttpClient setSequence(int sequence) {
        this.sequence = sequence;
        return this;
    }

    /**
     * 获取请求重试次数
     */
    public int getRetryCount() {
        return retryCount;
    }

    /**
     * 设置请求的重试次数
     */
    public HttpClient setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    /**
     * Null data is ignored. In format 1 each value is stored as its JSON text, so 5 becomes the
     * string "5" and a nested object becomes its JSON string; in other modes values go in
     * unchanged.
     */
    public HttpClient putAllData(JSONObject data) {
        if (data != null) {
            for (String key : data.keySet()) {
                if (format == 1) {
                    putString(key, JSON.toJSONString(data.get(key)));
                } else {
                    body.put(key, data.get(key));
                }
            }
        }
        return this;
    }

    /**
     * Stores the string as is in every format mode, which is why the format 1 branches route
     * through it.
     */
    public HttpClient putString(String key, String value) {
        body.put(key, value);
        return this;
    }

    public HttpClient putInteger(String key, Integer value) {
        body.put(key, value);
        return this;
    }

    public HttpClient putBoolean(String key, Boolean value) {
        body.put(key, value);
        return this;
    }

    public HttpClient putLong(String key, Long value) {
        body.put(key, value);
        return this;
    }

    public HttpClient putJsonArray(String key, JSONArray value) {
        // Same pattern as putJsonObject and putList: format 1 stores the JSON text, other modes
        // the value itself.
        if (format == 1) {
            return putString(key, JSON.toJSONString(value));
        }
        body.put(key, value);
        return this;
    }

    public HttpClient putJsonObject(String key, JSONObject value) {
        if (format == 1) {
            return putString(key, JSON.toJSONString(value));
        }
        body.put(key, value);
        return this;
    }

    public HttpClient putList(String key, List value) {
        if (format == 1) {
            return putString(key, JSON.toJSONString(value));
        }
        body.put(key, value);
        return this;
    }

    public HttpClient setPagingJson(JSONObject pagingExtra) {
        body.setPaging(pagingExtra);
        return this;
    }

    public HttpClient setPaging(int pageNum, int pageSize) {
        body.setPaging(pageNum, pageSize);
        return this;
    }

    public HttpClient setPagingIndex(int pageNum) {
        body.setPaging(pageNum);
        return this;
    }

    /**
     * 添加附件
     */
    public HttpClient addAttachment(Uri fileUri) {
        // The first attachment holds the request JSON encoded at this moment, so data put
        // afterwards is not in it; the second attachment holds the file.
        body.addAttachment(new PostBody.Attachment(toRequestJson()), new PostBody.Attachment(fileUri));
        return this;
    }

    public Map<String, PostBody.Attachment> getAttachments() {
        return body.getAttachmentList();
    }

    public HttpClient setFormat(int format) {
        this.format = format;
        return this;
    }

    public int getFormatMode() {
        return format;
    }

    /**
     * Each call encodes the body again through the router; with the default encoder every call
     * carries a new id.
     */
    public String toRequestJson() {
        return RequestEncoderRouter.getInstance().encode(this, body).toJSONString();
    }

    /**
     * execute, executePaged, enqueue and executePage all make the same NetClient.requestAsync call
     * and differ only in callback type.
     */
    public <T> void execute(DataResultCallback<T> callback) {
        NetClient.getInstance().requestAsync(this, callback);
    }

    public <T> void executePaged(DataResultCallback<PageResult<T>> callback) {
        NetClient.getInstance().requestAsync(this, callback);
    }

    public NetResponse executeSync() {
        return NetClient.getInstance().request((this));
    }

    /**
     * forApi and newFormRequest start in format 1; the other factories return a plain request with
     * format -1.
     */
    public static HttpClient forApi(String apiName) {
        return new HttpClient(1).setApiName(apiName);
    }

    public static HttpClient newFormRequest() {
        return new HttpClient(1);
    }

    public static HttpClient newRequest() {
        return new HttpClient();
    }

    public static HttpClient create() {
        return new HttpClient();
    }

    public static HttpClient builder() {
        return new HttpClient();
    }

    public static HttpClient newBuilder() {
        return new HttpClient();
    }

    public static HttpClient getInstance() {
        return new HttpClient();
    }

    /**
     * Uses the HostConfig's default host; host(HostConfig), setDomain, setChannel(HostConfig) and
     * channel all end here.
     */
    public HttpClient setHost(HostConfig hostConfig) {
        this.host = hostConfig.getDefaultHost();
        return this;
    }

    public HttpClient host(HostConfig hostConfig) {
        return setHost(hostConfig);
    }

    public HttpClient host(cn.gardero.netadapter.host.NGHost hostConfig) {
        return setHost(hostConfig);
    }

    public HttpClient setDomain(HostConfig hostConfig) {
        return setHost(hostConfig);
    }

    public HttpClient setChannel(HostConfig hostConfig) {
        return setHost(hostConfig);
    }

    public HttpClient channel(HostConfig hostConfig) {
        return setHost(hostConfig);
    }

    public HttpClient setPath(String path) {
        return setApiName(path);
    }

    public HttpClient path(String path) {
        return setApiName(path);
    }

    public HttpClient setApi(String api) {
        return setApiName(api);
    }

    public HttpClient api(String api) {
        return setApiName(api);
    }

    public HttpClient setApiPath(String path) {
        return setApiName(path);
    }

    public HttpClient put(String key, Object value) {
        body.put(key, value);
        return this;
    }

    public HttpClient param(String key, Object value) {
        return put(key, value);
    }

    public HttpClient addParam(String key, Object value) {
        return put(key, value);
    }

    public HttpClient putObject(String key, Object value) {
        return put(key, value);
    }

    public HttpClient addStringParam(String key, String value) {
        return putString(key, value);
    }

    public HttpClient putStringParam(String key, String value) {
        return putString(key, value);
    }

    public HttpClient stringParam(String key, String value) {
        return putString(key, value);
    }

    public HttpClient setParams(JSONObject data) {
        return putAllData(data);
    }

    public HttpClient setPage(int pageNum, int pageSize) {
        return setPaging(pageNum, pageSize);
    }

    public HttpClient page(int pageNum, int pageSize) {
        return setPaging(pageNum, pageSize);
    }

    public HttpClient paging(int pageNum, int pageSize) {
        return setPaging(pageNum, pageSize);
    }

    public HttpClient setPage(int pageNum) {
        return setPagingIndex(pageNum);
    }

    /**
     * Asks PageInfo for the next page index and keeps its size.
     */
    public HttpClient setPage(PageInfo pageInfo) {
        return setPaging(pageInfo.nextPageIndex(), pageInfo.size);
    }

    /**
     * The channel is the format mode: channel 1 sends the api name as the url.
     */
    public int getChannel() {
        return format;
    }

    /**
     * Unlike setChannel(HostConfig), which sets the host, this overload sets the format mode.
     */
    public HttpClient setChannel(int channel) {
        return setFormat(channel);
    }

    public HttpClient setRequestType(int channel) {
        return setFormat(channel);
    }

    public int getChannelId() {
        return format;
    }

    /**
     * Returns the mode only; getCachePolicyObject also gives the ttl.
     */
    public int getCachePolicy() {
        return getCacheMode();
    }

    public int getThreadMode() {
        return threadMode;
    }

    public HttpClient setThreadMode(int threadMode) {
        this.threadMode = threadMode;
        return this;
    }

    public String getId() {
        return requestId;
    }

    public String getUrl() {
        return buildUrl();
    }

    /**
     * Encodes the body anew on each call, so toString leaves it out.
     */
    @JSONField(serialize = false)
    public String getBodyString() {
        return toRequestJson();
    }

    public PostBody getRequestOptions() {
        return body;
    }

    public boolean isStatSampled() {
        return statSampled;
    }

    public void setStatSampled(boolean statSampled) {
        this.statSampled = statSampled;
    }

    public long getStartUptime() {
        return startUptime;
    }

    public void setStartUptime(long startUptime) {
        this.startUptime = startUptime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public <T> void enqueue(DataResultCallback<T> callback) {
        NetClient.getInstance().requestAsync(this, callback);
    }

    public <T> void executePage(DataResultCallback<PageResult<T>> callback) {
        NetClient.getInstance().requestAsync(this, callback);
    }

    /**
     * Combines host, api name, version and body in list order; because the body changes as values
     * are put, the hash, and the default cache key built from it, change with it.
     */
    @Override
    public int hashCode() {
        List temp = new ArrayList();
        temp.add(host);
        temp.add(apiName);
        temp.add(version);
        temp.add(body);
        return temp.hashCode();
    }

    /**
     * Equality stays identity, so two requests with the same content are not equal even when their
     * hash codes match.
     */
    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    /**
     * Without an explicit key the result is the api name plus the current hash, for example
     * "user/info_12345".
     */
    public String getCacheKey() {
        if (TextUtils.isEmpty(cacheKey)) {
            return String.format("%s_%s", apiName, hashCode());
        }
        return cacheKey;
    }

    /**
     * Reads apiName now, so a later change of the api name does not reach the stored key; suffix
     * "v2" on api "list" gives "list_v2".
     */
    public void setCacheKeySuffix(String suffix) {
        this.cacheKey = String.format("%s_%s", apiName, suffix);
    }

    /**
     * 设置时间戳
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * 获取时间戳
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * 是否跳过签名, 默认 false
     */
    public boolean isSkipSign() {
        return skipSign;
    }

    /**
     * 设置是否跳过签名
     */
    public void setSkipSign(boolean skipSign) {
        this.skipSign = skipSign;
    }

    /**
     * fastjson serializes the bean getters, so the url is rebuilt here; getBodyString is skipped
     * because of its annotation.
     */
    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
