/*
 * Holds one analytics event as string key-value pairs on top of AcLogItem, tags it with an
 * ac_log_alias entry, and adds copy, lookup and JSON export. Each put path except putBoolean ends
 * in the overridden put, which skips empty keys and turns null values into empty strings;
 * putBoolean calls the parent put directly.
 */
package com.renlaro.app.stat;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.libraries.channel.AcLogHub;
import com.renlaro.app.libraries.channel.AcLogItem;

import java.util.HashMap;
import java.util.Map;

class BizLogRecord extends AcLogItem {

    private String aliasName = "stat";

    BizLogRecord(AcLogHub acLogHub, String topic) {
        super(acLogHub, topic);
        put("ac_log_alias", aliasName);
    }

    String getAlias() {
        return aliasName;
    }

    /**
     * The field and the ac_log_alias entry are updated together, so they always agree.
     */
    void setAlias(String aliasName) {
        this.aliasName = aliasName;
        put("ac_log_alias", this.aliasName);
    }

    @Override
    public AcLogItem put(String key, String value) {

        if (!TextUtils.isEmpty(key)) {
            params.put(key, value == null ? "" : value);
        }

        return this;
    }

    @Deprecated
    public AcLogItem putInt(String key, int value) {
        return put(key, String.valueOf(value));
    }

    @Deprecated
    public AcLogItem putBoolean(String key, boolean value) {
        return super.put(key, String.valueOf(value));
    }

    @Deprecated
    @Override
    public AcLogItem putAll(Map<String, String> datas) {
        if (datas != null) {
            for (String key : datas.keySet()) {
                put(key, datas.get(key));
            }
        }

        return this;
    }

    @Override
    public String toJson() {
        // Serializes the whole parameter map as one flat JSON object of strings.
        JSONObject json = new JSONObject();
        json.putAll(params);
        return json.toJSONString();
    }

    @Override
    public String toString() {
        return params.toString();
    }

    @Override
    public void commit() {
        // Any Throwable from the parent commit is logged and swallowed, so a failed write never
        // reaches the executor or the real-time fallback.
        try {
            super.commit();
        } catch (Throwable t) {
            BizLogger.logError(t);
        }
    }

    @Override
    @Deprecated
    public void commitImmediately() {
        super.commitImmediately();
    }

    @Override
    protected int getPriority() {
        return 2;
    }

    @Override
    protected void prepare() {
    }

    @Override
    @Deprecated
    public Object addInt(String key, int value) {
        return putInt(key, value);
    }

    @Override
    public Object addString(String key, String value) {
        return put(key, value);
    }

    @Override
    @Deprecated
    public Object addBoolean(String key, boolean value) {
        return putBoolean(key, value);
    }

    @Override
    @Deprecated
    public Object addMap(Map map) {
        return putAll(map);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copyRecord();
    }

    public BizLogRecord copyRecord() {

        // The copy gets the same hub, the same alias and all current entries in a new record, so
        // later puts on one record do not change the other.
        BizLogRecord newL = new BizLogRecord(logHub, "");
        newL.setAlias(aliasName);
        newL.putAll(params);
        return newL;
    }

    public String get(String key) {
        return params.get(key);
    }

    /**
     * Returns a new map, so callers cannot change the record through it.
     */
    public HashMap<String, String> toHashMap() {
        return new HashMap<>(params);
    }
}
