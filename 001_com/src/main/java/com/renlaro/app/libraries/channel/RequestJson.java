/*
 * Envelope written to JSON by JsonSerializer: an id, the data map, the nested client object, and
 * format and version defaults of json and 1.0.
 */
package com.renlaro.app.libraries.channel;

import java.util.Map;

public class RequestJson implements JsonBean {

    @JsonField(value = "id")
    public String id;
    @JsonField(value = "data")
    public Map<String, Object> data; // 数据存于data内
    /**
     * Left null unless set, and then omitted from the JSON, like sign.
     */
    @JsonField(value = "encrypt")
    public String encrypt; // encrypt算法
    @JsonField(value = "sign")
    public String sign; // 签名
    @JsonField(value = "format")
    public String format = "json";
    @JsonField(value = "v")
    public String version = "1.0";
    @JsonField(value = "client")
    public ClientInfo client;

    public RequestJson(ClientInfo client) {
        this.client = client;
    }

    @Override
    public String toString() {
        return "RequestJson [id=" + id + ", client=" + client + ", data=" + data + ", encrypt="
            + encrypt + ", sign=" + sign + "]";
    }
}
