/*
 * Lets a type build its instance from a parsed JSON object.
 */
package com.renlaro.app.libraries.base.config;

import com.alibaba.fastjson.JSONObject;

public interface JsonConverter<T> {

    T parse(JSONObject json);

}
