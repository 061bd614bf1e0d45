/*
 * Base environment for a dynamic module. DynamicModuleEntry creates it by class name, links it to
 * the entry, gives it the framework navigator and calls onCreate; release later calls onDestroy.
 * The path and context getters forward to the linked entry.
 */
package cn.belrador.genericframework.module;

import android.content.Context;

import cn.belrador.genericframework.basic.Navigator;

public class DefaultModuleEnvironment implements ModuleEnvironment {
	private ModuleEntry moduleEntry;
	private Navigator config;

    public void onCreate() {
    }

    public void onDestroy() {
    }

	@Override
	public void setModuleEntry(ModuleEntry moduleEntry) {
		this.moduleEntry = moduleEntry;
	}

	@Override
	public Context getContext() {
		checkEntry();
		return moduleEntry.getContext();
	}

    public void setConfig(Navigator config) {
        this.config = config;
    }

    public Navigator getConfig() {
        return config;
    }

    @Override
    public String getInstallDir() {
	    checkEntry();
        return moduleEntry.getInstallDir();
    }

    /**
     * 获取模块中的dex文件
     */
    @Override
    public String getDexDir() {
	    checkEntry();
        return moduleEntry.getDexDir();
    }

	@Override
    public String getModuleFile() {
        checkEntry();
        return moduleEntry.getModuleFile();
    }

	/**
	 * Fails fast, naming the concrete class, when a getter is used before setModuleEntry, instead
	 * of throwing a bare NullPointerException.
	 */
	private void checkEntry() {
		if (moduleEntry == null) {
			throw new RuntimeException(String.format("mModuleEntry is null, className = %s", getClass().getName()));
		}
	}
}
