package cn.belrador.genericframework.module;

/**
 * Gives a null entry class name by default, so no environment is created for the module.
 */
public abstract class AbstractModuleInfo implements ModuleInfo {
    ModuleInfo2 moduleInfo;

    public ModuleInfo2 getModuleInfo() {
        return moduleInfo;
    }

    public void setModuleInfo(ModuleInfo2 moduleInfo) {
        this.moduleInfo = moduleInfo;
    }

	@Override
	public String getEntryClassName() {
		return null;
	}
}
