/*
 * Wraps the raw user.initUserInfo reply, giving one error code a fixed message and accepting
 * another code as success alongside what ApiResponse accepts.
 */
package com.renlaro.app.account.userprofile;

import com.renlaro.app.account.impl.ApiResponse;
import com.renlaro.app.libraries.channel.NetResponse;

public class UserInitError extends ApiResponse {
    public static final int CODE_UNKNOWN_ERROR = 4001001;
    private static final int CODE_ALREADY_INIT = 4001012;

    public UserInitError(NetResponse dummy) {
        super(dummy);
    }

    @Override
    public String getDesc() {
        // Code 4001001 gets a fixed prompt; every other code keeps the parent's description.
        if (getCode() == CODE_UNKNOWN_ERROR) {
            return "未知错误，请退出重新登录";
        } else {
            return super.getDesc();
        }
    }

    @Override
    public boolean isSuccess() {
        // 已初始化的错误码也视为成功
        return getCode() == CODE_ALREADY_INIT || super.isSuccess();
    }
}
