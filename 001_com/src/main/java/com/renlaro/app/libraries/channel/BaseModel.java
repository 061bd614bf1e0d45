/*
 * Base for serializable models: toJsonObject converts the subclass through JsonUtil, and toString
 * returns that JSON as text.
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.accountsdk.base.util.JsonUtil;

import org.json.JSONObject;

/**
 * 模型基类
 */
public abstract class BaseModel {
    protected static final String SERVICE_TICKET = "serviceTicket";

    public JSONObject toJsonObject() {
        return JsonUtil.toJsonObject(this);
    }


    @Override
    public String toString() {
        return toJsonObject().toString();
    }
}
