/*
 * Sends an update-check request to the CORE host and hands the parsed AppUpdateInfo result to the
 * caller's callback.
 */
package com.renlaro.appupdate;

import com.renlaro.app.businessbase.modelapi.appupdate.AppUpdateInfo;
import com.renlaro.app.libraries.channel.ChannelHost;
import com.renlaro.app.libraries.channel.HttpClient;
import com.renlaro.app.libraries.channel.DataResultCallback;

public class AppUpdateChecker {

    public static void checkUpdate(boolean manual, DataResultCallback<AppUpdateInfo> callback) {
        // The manual flag goes out as 1 or 0, so checkUpdate(true, cb) sends manual=1.
        HttpClient.create()
                .host(ChannelHost.CORE)
                .api("/client/1/resource.checkUpdate")
                .param("manual", manual ? 1 : 0)
                .execute(callback);
    }
}
