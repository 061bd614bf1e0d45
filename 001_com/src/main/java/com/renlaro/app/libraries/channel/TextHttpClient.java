/*
 * Sends a parameter string by POST or GET and returns the reply body as text.
 */
package com.renlaro.app.libraries.channel;

import java.io.IOException;

public interface TextHttpClient {
    String post(String url, String params) throws IOException;
    String get(String url, String params) throws IOException;
}
