/*
 * Wraps a request body in the outer JSON envelope. The envelope holds a generated id, a fixed
 * encrypt label, the client info as a JSON string and the data. Page and option are added only
 * when set.
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.netadapter.protocal.post.PostBody;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.Random;

public class DefaultRequestEncoder implements RequestEncoder {

    /**
     * The id puts the current millisecond count above ten random low bits, so ids made in the same
     * millisecond differ only there; at 1000 ms with random 5 the id is 1000 * 1024 + 5 = 1024005.
     */
    private long generateId() {
        return System.currentTimeMillis() << 10 | (new Random().nextInt(1024) & 0x3FF);
    }

    /**
     * Subclasses can override this to fill the client block; here it is empty, so the client field
     * becomes the string "{}".
     */
    protected JSONObject buildClientInfo(HttpClient context) {
        return new JSONObject();
    }

    @Override
    public JSONObject encode(HttpClient context, PostBody body) {
        JSONObject ret = new JSONObject();
        try {
            // refill params
            ret.put("id", generateId());
            ret.put("encrypt", "wsg-aes128");
            ret.put("client", buildClientInfo(context).toJSONString());
            ret.put("data", body.getData());
            if (body.getPage() != null) {
                ret.put("page", body.getPage());
            }
            if (body.getOption() != null) {
                ret.put("option", body.getOption());
            }
        } catch (JSONException e) {
            // On a JSONException the warning goes to the logger for the request's format mode, and
            // the fields put so far are still returned.
            NetLog.logWarn(context.getFormatMode(), e);
        }
        return ret;
    }
}
