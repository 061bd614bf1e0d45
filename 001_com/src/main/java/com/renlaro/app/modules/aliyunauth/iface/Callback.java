/*
 * Callback interface that receives a three-way Result and a FirstAuthInfo when an operation
 * finishes.
 */
package com.renlaro.app.modules.aliyunauth.iface;

import com.renlaro.app.modules.aliyunauth.pojo.FirstAuthInfo;

public interface Callback {
    void callback(Result result, FirstAuthInfo firstAuthInfo);

    enum Result {
        SUCCESS,
        INPUT_ERROR,
        SYSTEM_ERROR
    }
}
