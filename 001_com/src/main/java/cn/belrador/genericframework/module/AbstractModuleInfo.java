/*
 * Base ModuleInfo holding the module's identity; getEntryClassName returns null unless overridden,
 * in which case DynamicModuleEntry creates no environment.
 */
package cn.belrador.genericframework.module;

public abstract class AbstractModuleInfo implements ModuleInfo {
    ModuleIdentity moduleInfo;

    public ModuleIdentity getModuleInfo() {
        return moduleInfo;
    }

    public void setModuleInfo(ModuleIdentity moduleInfo) {
        this.moduleInfo = moduleInfo;
    }

	@Override
	public String getEntryClassName() {
		return null;
	}
}
