/*
 * Builds a typed object from a parsed fastjson JSONObject.
 */
package com.renlaro.app.libraries.channel;

import com.alibaba.fastjson.JSONObject;

public interface JsonParser<T> {

    T parse(JSONObject jsonObject);

}
