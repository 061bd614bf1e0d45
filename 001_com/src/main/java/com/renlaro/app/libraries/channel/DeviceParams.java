/*
 * Collects device and app identifiers into one string map under fixed keys. Each setter overwrites
 * the previous value for its key. getParams returns the live field rather than a copy, so later
 * setter calls are visible to anyone holding the map.
 */
package com.renlaro.app.libraries.channel;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * 用于包裹设备参数。
 */
public class DeviceParams {
    private Map<String, String> params = new HashMap<>();

    @NonNull
    public Map<String, String> getParams() {
        return params;
    }

    public void setUtdid(String utdid) {
        params.put("utdid", utdid);
    }

    public void setImei(String imei) {
        params.put("imei", imei);
    }

    public void setImsi(String imsi) {
        params.put("imsi", imsi);
    }

    public void setAppVersion(String versionName) {
        params.put("app_ver", versionName);
    }

    public void setMac(String value) {
        params.put("mac", value);
    }
}
