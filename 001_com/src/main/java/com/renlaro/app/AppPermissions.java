/*
 * Names of the push-related permissions, each under the com.renlaro.app package prefix, kept as
 * constants in a nested class.
 */
package com.renlaro.app;

public final class AppPermissions {

    /**
     * 推送相关权限
     */
    public static final class PushPermissions {
        public static final String PUSH_MESSAGE_PERMISSION = "com.renlaro.app.push.permission.MESSAGE";
        public static final String C2D_MESSAGE_PERMISSION = "com.renlaro.app.permission.C2D_MESSAGE";
        public static final String MIPUSH_RECEIVE_PERMISSION = "com.renlaro.app.permission.MIPUSH_RECEIVE";
    }

}
