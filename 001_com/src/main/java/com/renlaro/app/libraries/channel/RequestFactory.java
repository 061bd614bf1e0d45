package com.renlaro.app.libraries.channel;

import cn.gardero.accountsdk.library.network.http.HttpRequest;

import java.io.IOException;

public class RequestFactory {

    public static cn.gardero.accountsdk.library.network.http.a buildGetRequest(String url, byte[] bytes) throws IOException {
        cn.gardero.accountsdk.library.network.http.a httpResponse = new HttpRequest().a(url).a(HttpRequest.RequestMethod.GET)
            .b(bytes);
        return httpResponse;
    }
}
