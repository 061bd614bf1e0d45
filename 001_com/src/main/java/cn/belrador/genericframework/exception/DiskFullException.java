/*
 * Checked exception that ModuleContextLoader throws when adding an asset path fails while
 * ExceptionHub reports low memory.
 */
package cn.belrador.genericframework.exception;

import cn.belrador.genericframework.module.ModuleIdentity;

public class DiskFullException extends Exception {
    /**
     * Left null by the no-argument and one-argument constructors; only the two-argument form fills
     * it.
     */
    public ModuleIdentity mModuleInfo;
    public DiskFullException() {
    }
    public DiskFullException(ModuleIdentity pModuleInfo,String pMessage){
        super(pMessage);
        mModuleInfo = pModuleInfo;
    }
    public DiskFullException(String detailMessage) {
        super(detailMessage);
    }
}
