/*
 * Callback contract that receives an HttpResponse through its single method.
 */
package com.renlaro.app.libraries.channel;

import jaldedex.ackerman.link.http.HttpResponse;

public interface ResponseCallback {
    void onResponse(HttpResponse response);
}
