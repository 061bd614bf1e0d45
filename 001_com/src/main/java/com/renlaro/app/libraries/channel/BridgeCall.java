/*
 * Turns JSON text into method calls, each holding a method name, an args object and a callback id
 * read from inside those args. parseAll accepts one object or an array of objects. parseFirst
 * keeps only the first result. fromJsonObject does the per-object work for both.
 */
package com.renlaro.app.libraries.channel;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BridgeCall {

    public static final String METHOD_KEY = "method";
    public static final String ARGS_KEY = "args";
    public static final String CALLBACK_ID_KEY = "callbackId";

    public final String method;
    public JSONObject args;
    /**
     * When built by fromJsonObject or setCallbackId this matches the callbackId entry in args. The
     * constructor stores it as given and leaves args untouched.
     */
    public String callbackId;

    @Override
    public String toString() {
        return "BridgeCall{" +
            "method='" + method + '\'' +
            ", args=" + args +
            ", callbackId='" + callbackId + '\'' +
            '}';
    }

    public BridgeCall(String method, JSONObject args, String callbackId) {
        this.method = method;
        this.args = args;
        this.callbackId = callbackId;
    }

    /**
     * Keeps the field and the args entry in step. It creates args when it is null, so the id can
     * always be written into it.
     */
    public void setCallbackId(String callbackId) {
        this.callbackId = callbackId;
        if (this.args == null) {
            this.args = new JSONObject();
        }
        this.args.put(CALLBACK_ID_KEY, callbackId);
    }

    public static BridgeCall parseFirst(String argument) {
        BridgeCall[] all = parseAll(argument);
        if (all != null && all.length > 0) {
            return all[0];
        }
        return null;
    }

    /**
     * Returns null rather than an empty array for empty input, unparsable text, a JSON value that
     * is neither an object nor an array, or when no element yields a call. Example:
     * [{"method":"a"}, 5, {"x":1}] gives one call, since 5 is not an object and {"x":1} has no
     * method key.
     */
    public static BridgeCall[] parseAll(String argument) {
        if (TextUtils.isEmpty(argument)) {
            return null;
        }

        try {
            Object data = JSON.parse(argument);

            if (data instanceof JSONObject) {
                BridgeCall bridgeCall = fromJsonObject((JSONObject) data);

                return bridgeCall == null ? null : new BridgeCall[]{bridgeCall};
            } else if (data instanceof JSONArray) {

                JSONArray jsonArray = (JSONArray) data;
                List<BridgeCall> calls = new ArrayList<>();
                for (int i = 0; i < jsonArray.size(); ++i) {
                    Object value = jsonArray.get(i);
                    if (value instanceof JSONObject) {
                        BridgeCall bridgeCall = fromJsonObject((JSONObject) value);
                        if (bridgeCall != null) {
                            calls.add(bridgeCall);
                        }
                    }
                }

                return calls.isEmpty() ? null : calls.toArray(new BridgeCall[calls.size()]);
            }
        } catch (Exception e) {
            LogFacade.warnThrowable(e);
        }

        return null;
    }

    /**
     * Needs a method key. A missing args entry leaves both args and callbackId null. A
     * JSONException while reading is logged and gives null.
     */
    public static BridgeCall fromJsonObject(JSONObject object) {
        if (object != null && object.containsKey(METHOD_KEY)) {
            try {
                JSONObject args = object.getJSONObject(ARGS_KEY);
                String callbackId = args == null ? null : args.getString(CALLBACK_ID_KEY);
                return new BridgeCall(object.getString(METHOD_KEY), args, callbackId);
            } catch (JSONException e) {
                LogFacade.warnThrowable(e);
            }
        }
        return null;
    }
}
