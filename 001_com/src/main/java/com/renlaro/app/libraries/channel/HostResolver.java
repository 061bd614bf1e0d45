/*
 * Contract for turning a host name into a list of IP address strings.
 */
package com.renlaro.app.libraries.channel;

import java.util.List;

public interface HostResolver {

    /**
     * 解析host，返回IP列表
     */
    List<String> resolve(String hostname);
}
