/*
 * Handles the bizLog bridge call from a bridge container. It reads action and params from the
 * call's JSON and queues an asynchronous business log record.
 */
package com.renlaro.app.stat;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.libraries.channel.AbstractBridgeHandler;
import com.renlaro.app.libraries.channel.BridgeContainer;
import com.renlaro.app.libraries.channel.BridgeHandler;

/**
 * 统计桥
 */
@BridgeHandler.BridgeMethods(methods = BridgeBizLogHandler.METHOD_BIZ_LOG)
@Keep
public class BridgeBizLogHandler extends AbstractBridgeHandler {

    public static final String METHOD_BIZ_LOG = "bizLog";

    @Override
    public Object handleSync(
            BridgeContainer container,
            String methodName,
            JSONObject param) {

        // Returns true once a record is committed, and null for any other method, a null param or
        // an empty action.
        if (METHOD_BIZ_LOG.equals(methodName) && param != null) {

            final String action = param.getString("action");
            if (!TextUtils.isEmpty(action)) {
                BizLogBuilder.map(action)
                        .addJson(param.getJSONObject("params"))
                        .commitAsync();
                return true;
            }
        }
        return null;
    }
}
