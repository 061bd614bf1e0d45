/*
 * Contract for a module's environment object, linked to its entry to expose the module's paths and
 * context, plus the navigator that DynamicModuleEntry passes in.
 */
package cn.belrador.genericframework.module;

import android.content.Context;

import cn.belrador.genericframework.basic.Navigator;

public interface ModuleEnvironment {
    /**
     * 获取模块apk的安装路径
     */
    String getInstallDir();

    /**
     * 获取模块中的dex文件路径
     */
    String getDexDir();

    String getModuleFile();

	Context getContext();

	void setModuleEntry(ModuleEntry moduleEntry);

    void setConfig(Navigator config);

    Navigator getConfig();
}
