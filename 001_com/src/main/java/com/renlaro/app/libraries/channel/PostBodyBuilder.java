/*
 * Encodes a request and its PostBody into the JSON object sent on channel 5. The object holds the
 * request id, client info built from the request options and the shared device parameters, the
 * data, and the optional page and option values. A JSON error is logged under ChannelHostManager's
 * tag, and the partly filled object is still returned.
 */
package com.renlaro.app.libraries.channel;

import android.support.annotation.NonNull;

import cn.gardero.netadapter.protocal.post.PostBody;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

/**
 * 用于构建post参数的 body
 */

public class PostBodyBuilder implements RequestEncoder {

    private DeviceParams deviceInfo;

    PostBodyBuilder(@NonNull DeviceParams deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    protected JSONObject getClientInfo(HttpClient request) {
        return ClientInfoBuilder.buildClientInfo(request.getRequestOptions().getClientEx(), deviceInfo);
    }

    @Override
    public JSONObject encode(HttpClient request, PostBody body) {
        JSONObject jobBody = new JSONObject();
        try {
            jobBody.put("id", request.getId());
            jobBody.put("client", getClientInfo(request));
            jobBody.put("data", body.getData());
            // The page and option keys are left out entirely when null, not written as null.
            if (body.getPage() != null) {
                jobBody.put("page", body.getPage());
            }

            if (body.getOption() != null) {
                jobBody.put("option", body.getOption());
            }
        } catch (JSONException e) {
            ImLog.error(ChannelHostManager.TAG, e);
        }
        return jobBody;
    }
}
