/*
 * Static entry point for permission checks and requests. hasPermission tests a PermType's strings
 * through the channel PermissionUtils. request returns a builder that collects a callback and then
 * starts a PermissionRequester, either plainly or with the go-to-settings flag.
 */
package com.renlaro.app.libraries.permission;

import android.content.Context;

import com.renlaro.app.libraries.channel.PermissionUtils;

public class Permissions {

    public static void init() {

    }

    public static boolean hasPermission(Context context, PermType type) {
        return PermissionUtils.checkPermissions(context, type.permissions);
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        return PermissionUtils.hasPermissions(context, permissions);
    }

    public static RequestBuilder request(Context context, PermType... types) {
        return new RequestBuilder(context, types);
    }

    public interface ResultCallback {
        void onResult(PermType[] actions, PermType[] denieds);
    }

    public static class RequestBuilder {
        private final Context context;
        private final PermissionRequester requester;
        private ResultCallback callback;
        private final PermType[] permTypes;

        /**
         * Uses the application context, so the builder keeps no Activity. Each builder owns its
         * own requester, so calling start twice before the result arrives throws.
         */
        private RequestBuilder(Context context, PermType[] types) {
            this.permTypes = types;
            this.context = context.getApplicationContext();
            this.requester = new PermissionRequester();
        }

        public RequestBuilder setCallback(ResultCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * If setCallback was never called, the callback stays null and the requester drops the
         * result.
         */
        public void start() {
            requester.requestPermissions(permTypes, context, callback);
        }

        public void startWithSetting() {
            requester.requestPermissionsOrSetting(permTypes, context, callback, true);
        }
    }
}
