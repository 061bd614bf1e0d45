/*
 * Starts the generic framework with one AppModule whose identity name is the package name, then
 * sets up page types; AppDelegate calls initSdks only from the main process.
 */
package com.renlaro.app;

import android.content.Context;

import cn.belrador.genericframework.basic.Framework;
import cn.belrador.genericframework.module.ModuleInfo;
import cn.belrador.genericframework.module.ModuleIdentity;

import com.renlaro.app.libraries.channel.AppContext;
import com.renlaro.app.libraries.channel.FrameworkConfig;
import com.renlaro.app.libraries.channel.PageType;

public final class AppInitializer {

    public static void initSdks(Context context) {
        ModuleInfo[] modules = new ModuleInfo[1];
        AppModule module = new AppModule();
        ModuleIdentity moduleInfo = new ModuleIdentity();
        moduleInfo.setName(context.getPackageName());
        module.setModuleInfo(moduleInfo);
        modules[0] = module;
        // PageType.initPageTypes runs only after the framework has been started with this
        // single-module array.
        Framework.getInstance().start(context, modules, buildConfig());

        PageType.initPageTypes();
    }

    private static FrameworkConfig buildConfig() {
        // Logging follows AppConfig.DEBUG, and debug mode comes from the open_stack_tool
        // preference, false when unset, read each time buildConfig runs.
        return new FrameworkConfig.ConfigBuilder()
            .setLogEnabled(AppConfig.DEBUG)
            .setDebugMode(AppContext.getInstance().getPreferences().getBoolean("open_stack_tool", false))
            .build();
    }

}
