/*
 * Turns a request and its PostBody into the JSON object that toRequestJson serializes;
 * RequestEncoderRouter picks one encoder per format mode.
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.netadapter.protocal.post.PostBody;

import com.alibaba.fastjson.JSONObject;

public interface RequestEncoder {

    JSONObject encode(HttpClient context, PostBody body);
}
