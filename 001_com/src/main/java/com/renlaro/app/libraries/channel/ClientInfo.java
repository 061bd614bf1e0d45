/*
 * Bean describing the calling app and device, serialized by JsonSerializer into the client object
 * of a RequestJson. Each field's JsonField value is its JSON key, so the Java name and the wire
 * key can differ, as with channelId written as ttid; fields left null are omitted from the output.
 */
package com.renlaro.app.libraries.channel;

import java.util.Map;

public class ClientInfo implements JsonBean {

    // 调用方名称
    @JsonField(value = "caller")
    public String caller;

    // 客户端ttid
    @JsonField(value = "ttid")
    public String channelId;

    // 客户端appKey
    @JsonField(value = "appKey")
    public Long appKey;

    // 客户端时间
    @JsonField(value = "appTime")
    public Long appTime;

    // 客户端应用版本
    @JsonField(value = "ver")
    public String appVersion;

    @JsonField(value = "dt")
    public String deviceType;

    // 客户端操作系统类型
    @JsonField(value = "os")
    public String os;

    // 客户端操作系统版本
    @JsonField(value = "apiVer")
    public String apiVersion;

    // 客户端品牌
    @JsonField(value = "brand")
    public String brand;

    // 客户端型号
    @JsonField(value = "model")
    public String model;

    // 客户端imei
    @JsonField(value = "imei")
    public String imei;

    // 客户端账号
    @JsonField(value = "userAlias")
    public String userAlias;

    // extra
    @JsonField(value = "ex")
    public Map<String, Object> extra;

    @Override
    public String toString() {
        // Prints only caller and extra, not the device fields.
        return "Client [caller=" + caller + ", ex=" + extra + "]";
    }
}
