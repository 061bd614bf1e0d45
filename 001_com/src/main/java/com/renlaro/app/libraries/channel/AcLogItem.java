package com.renlaro.app.libraries.channel;

import com.alibaba.fastjson.JSON;

import java.util.Map;

/**
 * One log of an AcLogHub: a map of string fields, stored and uploaded as its JSON text.
 */
public class AcLogItem extends AbstractAcLog<AcLogItem> {

    protected final AcLogHub logHub;
    protected final String topic;

    public AcLogItem(AcLogHub logHub, String topic) {
        super(logHub);
        this.logHub = logHub;
        this.topic = topic;
    }

    public AcLogItem put(String key, String value) {
        return putParam(key, value);
    }

    public AcLogItem putAll(Map<String, String> datas) {
        if (datas != null) {
            for (Map.Entry<String, String> entry : datas.entrySet()) {
                put(entry.getKey(), entry.getValue());
            }
        }
        return this;
    }

    public String toJson() {
        return JSON.toJSONString(params);
    }

    /**
     * Commits, then stores and uploads the hub's logs of this priority at once.
     */
    public void commitImmediately() {
        commit();
        logHub.triggerUpload(getPriority());
    }

    /**
     * Hook run when the log is committed, before it is stored.
     */
    protected void prepare() {
    }

    @Override
    protected void build() {
        prepare();
    }

    /**
     * The text the log is stored and uploaded as.
     */
    @Override
    protected String getType() {
        return toJson();
    }

    public Object addInt(String key, int value) {
        return put(key, String.valueOf(value));
    }

    public Object addString(String key, String value) {
        return put(key, value);
    }

    public Object addBoolean(String key, boolean value) {
        return put(key, String.valueOf(value));
    }

    public Object addMap(Map map) {
        return putAll(map);
    }
}
