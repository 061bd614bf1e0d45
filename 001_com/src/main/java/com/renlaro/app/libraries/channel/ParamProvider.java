package com.renlaro.app.libraries.channel;

public interface ParamProvider {
    /**
     * @param key one of {@link #getNames()}
     */
    String convert(String key);

    /**
     * 参数的键名
     */
    String[] getNames();
}
