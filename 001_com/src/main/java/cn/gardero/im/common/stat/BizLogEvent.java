/*
 * Log event that stores string key/value params and tags itself with its alias under
 * "ac_log_alias" before going through the AcLogItem commit path. Most add and put variants turn
 * values into strings and route them through put, which drops empty keys and stores null values as
 * "". copy builds a new event with the same hub, alias and params.
 */
package cn.gardero.im.common.stat;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.libraries.channel.AcLogItem;
import com.renlaro.app.libraries.channel.AcLogHub;

import java.util.HashMap;
import java.util.Map;

class BizLogEvent extends AcLogItem {

    /**
     * The constructor tags the event with this field rather than with its alias argument, so
     * "ac_log_alias" stays "stat" until setAlias is called.
     */
    private String alias = "stat";

    String getAlias() {
        return this.alias;
    }

    void setAlias(String alias) {
        this.alias = alias;
        put("ac_log_alias", this.alias);
    }

    BizLogEvent(AcLogHub logHub, String alias) {
        super(logHub, alias);
        put("ac_log_alias", this.alias);
    }

    @Override
    protected int getPriority() {
        return 2;
    }

    @Override
    protected void prepare() {
    }

    @Override
    public AcLogItem put(String key, String value) {
        // A null or empty key is ignored, and a null value is stored as "", so params never holds
        // null.
        if (!TextUtils.isEmpty(key)) {
            params.put(key, value == null ? "" : value);
        }
        return this;
    }

    @Override
    @Deprecated
    public Object addInt(String key, int value) {
        return putInt(key, value);
    }

    @Deprecated
    public AcLogItem putInt(String key, int value) {
        return put(key, String.valueOf(value));
    }

    @Override
    public Object addString(String key, String value) {
        return put(key, value);
    }

    @Override
    @Deprecated
    public Object addBoolean(String key, boolean val) {
        return putBoolean(key, val);
    }

    @Deprecated
    public AcLogItem putBoolean(String key, boolean val) {
        // Goes to super.put directly rather than through this class's put.
        return super.put(key, String.valueOf(val));
    }

    @Override
    @Deprecated
    public Object addMap(Map features) {
        return putAll(features);
    }

    @Override
    @Deprecated
    public AcLogItem putAll(Map<String, String> features) {
        if (features != null) {
            for (String key :
                    features.keySet()) {
                put(key, features.get(key));
            }
        }
        return this;
    }

    /**
     * Every value is a string, so numbers and booleans appear as JSON strings.
     */
    @Override
    public String toJson() {
        JSONObject object = new JSONObject();
        object.putAll(params);
        return object.toJSONString();
    }

    @Override
    public String toString() {
        return params.toString();
    }

    @Override
    public void commit() {
        // Any Throwable from the commit is logged and not rethrown.
        try {
            super.commit();
        } catch (Throwable ignore) {
            BizLogLogger.error(ignore);
        }
    }

    @Override
    @Deprecated
    public void commitImmediately() {
        super.commitImmediately();
    }

    public String get(String key) {
        return params.get(key);
    }

    public HashMap<String, String> toMap() {
        return new HashMap<>(params);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    public BizLogEvent copy() {
        // The empty alias passed here is replaced at once by setAlias; putAll then copies every
        // param, including "ac_log_alias".
        BizLogEvent copy = new BizLogEvent(this.logHub, "");
        copy.setAlias(alias);
        copy.putAll(this.params);
        return copy;
    }
}
