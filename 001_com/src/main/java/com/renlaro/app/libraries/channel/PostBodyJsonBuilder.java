/*
 * Encodes a request into the JSON body used by channel 6. The body holds a fresh request id, the
 * common client parameters as a JSON string, the payload, and an option entry when present.
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.netadapter.protocal.post.PostBody;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class PostBodyJsonBuilder implements RequestEncoder {

    /**
     * Passes the request's client extras so they end up inside the ex object. Subclasses can
     * override this to change the client entry.
     */
    protected JSONObject buildClientParam(HttpClient requestBuilder) {
        return CommonParams.buildCommonParams(requestBuilder.getRequestOptions().getClientEx());
    }

    @Override
    public JSONObject encode(HttpClient builder, PostBody postBody) {
        JSONObject body = new JSONObject();

        try {
            body.put(CommonParams.KEY_ID, CommonParams.generateRequestId());
            body.put(CommonParams.KEY_CLIENT, buildClientParam(builder).toJSONString());

            Object data = postBody.getData();
            JSONObject page = postBody.getPage();
            // With paging, data must be an object so it can take page and size. A JSONObject is
            // reused and gets these keys added in place, null becomes an empty object, and
            // anything else is converted by a JSON round trip. getIntValue gives 0 for a missing
            // page or size.
            if (page != null) {
                JSONObject jsonData;
                if (data instanceof JSONObject) {
                    jsonData = (JSONObject) data;
                } else if (data == null) {
                    jsonData = new JSONObject();
                } else {
                    jsonData = JSON.parseObject(JSON.toJSONString(data));
                }

                data = jsonData;
                jsonData.put(CommonParams.KEY_PAGE, page.getIntValue("page"));
                jsonData.put(CommonParams.KEY_SIZE, page.getIntValue("size"));
            }

            body.put(CommonParams.KEY_DATA, data);

            if (postBody.getOption() != null) {
                body.put("option", postBody.getOption());
            }
        } catch (JSONException e) {
            LogFacade.errorObject(e);
        }
        return body;
    }
}
