package com.renlaro.app.libraries.channel;

public interface Token {

    /**
     * 获取 token
     * @return token
     */
    String getToken();

    /**
     * 获取 token 过期时间
     * @return 过期时间
     */
    long getExpireTime();

}
