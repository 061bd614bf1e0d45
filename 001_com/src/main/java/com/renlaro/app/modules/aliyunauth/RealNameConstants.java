/*
 * Shared constants: a log tag prefix, the result codes RealnameAuthFragment puts in its result
 * bundle, and the status codes checkRealNameStatus reports.
 */
package com.renlaro.app.modules.aliyunauth;

public interface RealNameConstants {

    String TAG_PREFIX = "RealName-";

    int RESULT_BACK = 100;
    int RESULT_DONE = 101;

    // 1 未登录, 2 错误, 3 认证过, 4 未认证
    int STATUS_NOT_LOGIN = 1;
    int STATUS_ERROR = 2;
    int STATUS_VERIFIED = 3;
    int STATUS_UNVERIFIED = 4;

}
