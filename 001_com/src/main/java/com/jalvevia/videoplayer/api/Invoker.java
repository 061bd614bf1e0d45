package com.jalvevia.videoplayer.api;

import java.util.Map;

/**
 * Bridges calls by method name and a map of named parameters, so callers need no shared
 * compile-time types.
 */
public interface Invoker {

    /**
     * 反射调用处理
     *
     * @param method 方法名
     * @param params 方法参数
     * @return 方法调用结果
     */
    Object invoke(String method, Map<String, Object> params);

}
