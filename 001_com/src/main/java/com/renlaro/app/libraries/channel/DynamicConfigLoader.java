/*
 * Startup task that loads the dynamic config into ConfigManager in the main process only, first
 * from the copy cached in preferences and then from the server. A successful reply replaces both
 * the in-memory config and the cached copy, so the next start begins with the newest one.
 */
package com.renlaro.app.libraries.channel;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.renlaro.app.libraries.base.config.ConfigManager;
import com.renlaro.app.libraries.base.ipc.ProcessRole;

public class DynamicConfigLoader extends InitTask {

    // 本地缓存动态配置所用的key
    private static final String configCacheKey = "68BE65C4CC40CE29AE5D59679980217C";

    private void initConfig() {
        // 读取本地缓存的动态配置信息
        loadLocalConfig();
        // 请求最新的动态配置信息，成功后更新内存配置和本地缓存
        fetchRemoteConfig();
    }

    private void fetchRemoteConfig() {
        LogFacade.infoObject("开始请求远程动态配置", new Object[0]);

        HttpClient request = HttpClient.create().setHost(ChannelHost.CORE).setPath("/client/1/config.queryInitConfig");
        NetClient.getInstance().requestAsync(request, new DataResultCallback<String>() {

            @Override
            public void onSuccess(String r) {
                LogFacade.infoObject("请求动态配置成功：" + r, new Object[0]);
                // Sets memory first, then caches the raw reply string so that loadLocalConfig can
                // parse it the same way on the next start.
                ConfigManager.getInstance().setConfig(JSON.parseObject(r));
                AppContext.getInstance().getPreferences().putString(configCacheKey, r);
            }

            @Override
            public void onFailure(String reason, String msg) {
                LogFacade.infoObject("请求动态配置失败: %s, %s", new Object[]{reason, msg});
            }
        });
    }

    private void loadLocalConfig() {
        String localCacheValue = AppContext.getInstance().getPreferences().getString(configCacheKey, null);
        ConfigManager.getInstance().setConfig(JSON.parseObject(localCacheValue));
    }

    @Override
    protected void execute(Application application, InitTaskCallback callback) {
        if (ProcessRole.getInstance().isMainProcess()) {
            initConfig();
        }
        // Reports success at once, before the request returns, and also in other processes, which
        // load no config at all.
        callback.onSuccess();
    }

    @Override
    protected String getTaskName() {
        return "DynamicLoader";
    }
}
