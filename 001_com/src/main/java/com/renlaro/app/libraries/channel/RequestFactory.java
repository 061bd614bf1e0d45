/*
 * Sends a GET request to the given URL, passing the bytes to execute, and returns the HTTP
 * response; IOException propagates to the caller.
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.accountsdk.library.network.http.HttpRequest;

import java.io.IOException;

public class RequestFactory {

    public static cn.gardero.accountsdk.library.network.http.HttpResponse buildGetRequest(String url, byte[] bytes) throws IOException {
        cn.gardero.accountsdk.library.network.http.HttpResponse httpResponse = new HttpRequest().url(url).method(HttpRequest.RequestMethod.GET)
            .execute(bytes);
        return httpResponse;
    }
}
