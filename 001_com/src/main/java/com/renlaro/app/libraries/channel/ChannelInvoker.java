/*
 * Contract for calling a named method with a parameter map, returning an Object.
 */
package com.renlaro.app.libraries.channel;

import java.util.Map;

public interface ChannelInvoker {

    Object invoke(String method, Map<String, Object> params);
}
