/*
 * Runs as an init task that calls the security-key config endpoint and reports only success or
 * failure to the task callback. The returned SecurityKeyConfig is not kept.
 */
package com.renlaro.app.libraries.channel;

import android.app.Application;
import android.text.TextUtils;

public class ConfigInitializer extends InitTask {

    @Override
    protected void execute(Application context, final InitTaskCallback callback) {
        HttpClient builder = HttpClient.create()
            .setHost(ChannelHost.CORE)
            .setPath("client/1/config.getSecurityKey&cver=1.0.0&os=android");
        NetClient.getInstance().requestAsync(builder, new DataResultCallback<SecurityKeyConfig>() {
            @Override
            public void onSuccess(SecurityKeyConfig securityKeyConfig) {
                callback.onSuccess();
            }

            @Override
            public void onFailure(String code, String message) {
                // The server's code and message are dropped in favour of the fixed API_INIT_FAILED
                // pair.
                callback.onError(InitErrorCode.API_INIT_FAILED.getCode(), InitErrorCode.API_INIT_FAILED.getMessage());
            }
        });
    }

    @Override
    protected String getTaskName() {
        return "ConfigInitializer";
    }

    public static class SecurityKeyConfig {

        public String securityKey;

        /**
         * An empty key gives two empty strings. Otherwise the key is split on '|', so a|b gives
         * two parts. A key with no '|', such as a, gives one part, and a| also gives one, since
         * split drops trailing empty strings.
         */
        public String[] getSecurityKeyParts() {
            if (TextUtils.isEmpty(securityKey)) {
                return new String[]{"", ""};
            }

            return securityKey.split("\\|");
        }
    }
}
