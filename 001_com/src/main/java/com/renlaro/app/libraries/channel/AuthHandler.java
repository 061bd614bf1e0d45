/*
 * Contract for a handler that takes a request, its JSON data and a response, and returns a
 * FutureTask that yields a Response.
 */
package com.renlaro.app.libraries.channel;

import java.util.concurrent.FutureTask;

import org.json.JSONObject;

/**
 * Token（SessionId）鉴权处理器
 */
public interface AuthHandler {

    FutureTask<Response> handle(ApiRequest apiRequest, JSONObject data, Response response);

}
