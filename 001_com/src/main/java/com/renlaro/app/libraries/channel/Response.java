/*
 * Result contract of an API call: numeric code, description, success flag and JSON data.
 */
package com.renlaro.app.libraries.channel;

import org.json.JSONObject;

public interface Response {
    int getCode();

    String getDesc();

    boolean isSuccess();

    JSONObject getData();
}
